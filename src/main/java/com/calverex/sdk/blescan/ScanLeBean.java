package com.calverex.sdk.blescan;

import android.bluetooth.BluetoothDevice;

/**
 * One advert a scan heard.
 */
public class ScanLeBean {
    public BluetoothDevice device;
    public String name;
    public String address;
    public int rssi;
    public byte[] scanRecord;
}
