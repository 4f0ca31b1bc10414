package com.calverex.sdk.blescan;

import android.bluetooth.BluetoothDevice;

/**
 * One BLE advertisement heard: the device, its raw scan record, signal and what a parser made of it.
 */
public class ScanLeBean {
    public BluetoothDevice device;
    public String address;
    public String name;
    public int rssi;
    public byte[] scanRecord;
    /**
     * ThingBleScanner never sets this; it stays null there.
     */
    public Object parseObject;
}
