package com.calverex.sdk.ble.core.protocol.api;

/**
 * The answer to one BLE action that carries no data.
 */
public interface ActionNormalResponse {
    void onSuccess();

    /**
     * Reports a failure through a code and message instead of onSuccess.
     */
    void onError(int errorCode, String errorMessage);
}
