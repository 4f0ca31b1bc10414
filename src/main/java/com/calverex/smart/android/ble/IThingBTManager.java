/*
 * Queries Bluetooth connection state by name substring, MAC address or device id, and lists the
 * system's connected devices.
 */
package com.calverex.smart.android.ble;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface IThingBTManager {

    boolean isBtConnectedByNameContain(String name);

    boolean isBtConnectedByMac(String mac);

    boolean isBtConnected(String deviceId);

    List<BluetoothDevice> getSystemConnectDeviceList();
}
