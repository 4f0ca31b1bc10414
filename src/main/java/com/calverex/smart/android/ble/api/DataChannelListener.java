package com.calverex.smart.android.ble.api;

/**
 * Hears the end of a data-channel transfer.
 */
public interface DataChannelListener {
    /**
     * Success gives the transfer's uuid. Failure gives a numeric code and a message.
     */
    void onSuccess(String uuid);

    void onFail(int code, String msg);
}
