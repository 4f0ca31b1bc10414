package com.calverex.smart.android.ble.api;

/**
 * Hears the data a connected device sends, routed by BleRouter.
 */
public interface OnBleToDeviceListener {
    /**
     * requestParams holds the device's command: its parent command, flag bytes and data.
     */
    void onReceive(String deviceId, DeviceDataBean requestParams);
}
