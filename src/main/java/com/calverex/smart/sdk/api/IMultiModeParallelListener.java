package com.calverex.smart.sdk.api;

/**
 * Hears the failure of one multi-mode (BLE and Wi-Fi) activation, named by its key.
 */
public interface IMultiModeParallelListener {
    /**
     * multiModeKey tells which of several parallel activations failed; there is no success
     * callback.
     */
    void onError(String errorCode, String errorMsg, String multiModeKey);
}
