package com.calverex.smart.android.ble.api;

/**
 * Hears whether data sent to a device over BLE went out.
 */
public interface OnBleSendChannelListener {
    /**
     * Success means the data went out, not that the device answered.
     */
    void onSuccess();

    void onFailure(int code, String msg);
}
