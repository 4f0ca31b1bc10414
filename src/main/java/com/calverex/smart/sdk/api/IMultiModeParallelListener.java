package com.calverex.smart.sdk.api;

/**
 * The result of one multi-mode device's parallel pairing.
 */
public interface IMultiModeParallelListener {
    void onError(String errorCode, String errorMsg, String multiModeKey);
}
