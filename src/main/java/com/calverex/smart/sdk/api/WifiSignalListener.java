package com.calverex.smart.sdk.api;

/**
 * Hears a device's Wi-Fi signal strength (dBm, as text), or an error code and message.
 */
public interface WifiSignalListener {
    /**
     * signal is text, so parse it before comparing strengths.
     */
    void onSignalValueFind(String signal);

    void onError(String errorCode, String errorMsg);
}
