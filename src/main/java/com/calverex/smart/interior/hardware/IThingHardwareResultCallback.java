package com.calverex.smart.interior.hardware;

/**
 * Hears a LAN query: the device's reply, or an error.
 */
public interface IThingHardwareResultCallback {
    void onError(String code, String error);

    /**
     * bytes holds the device's raw reply, passed through unparsed.
     */
    void onSuccess(boolean isSaveToCloud, byte[] bytes);
}
