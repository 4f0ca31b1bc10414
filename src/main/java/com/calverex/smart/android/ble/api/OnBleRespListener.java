package com.calverex.smart.android.ble.api;

/**
 * Hears every command a connected device answers over BLE.
 */
public interface OnBleRespListener {
    /**
     * devId tells which device answered, since one listener hears them all.
     */
    void onResponse(String devId, DeviceDataBean bean);
}
