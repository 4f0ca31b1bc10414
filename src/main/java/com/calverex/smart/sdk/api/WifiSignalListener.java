package com.calverex.smart.sdk.api;

/**
 * Hears a device's Wi-Fi signal query; only its error is used here.
 */
public interface WifiSignalListener {
    void onError(String errorCode, String errorMessage);
}
