package com.calverex.smart.android.ble.api;

/**
 * Hears a device's BLE connection state ("CONNECTED", "DISCONNECTED").
 */
public interface BleConnectStatusListener {
    /**
     * status is a string such as "CONNECTED" or "DISCONNECTED", not an enum.
     */
    void onConnectStatusChanged(String deviceId, String status);
}
