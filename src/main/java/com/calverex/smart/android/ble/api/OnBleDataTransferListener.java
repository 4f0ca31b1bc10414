package com.calverex.smart.android.ble.api;

/**
 * Hears the transparent data a device sends over BLE.
 */
public interface OnBleDataTransferListener {
    void onReceive(byte[] value);
}
