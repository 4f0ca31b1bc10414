package com.calverex.smart.android.ble.api;

/**
 * Hears data a BLE device sends over the transfer channel.
 */
public interface OnBleDataTransferListener {
    /**
     * The raw bytes received on the transfer channel.
     */
    void onReceive(byte[] value);
}
