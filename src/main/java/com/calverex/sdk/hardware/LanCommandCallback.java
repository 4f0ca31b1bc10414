package com.calverex.sdk.hardware;

/**
 * Whether a frame was written to the device's LAN connection.
 */
public interface LanCommandCallback {
    void onError(String code, String error);

    /**
     * The frame was written and flushed; this does not mean the device acted on it.
     */
    void onSuccess();
}
