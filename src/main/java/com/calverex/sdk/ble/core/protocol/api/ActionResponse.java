package com.calverex.sdk.ble.core.protocol.api;

/**
 * The answer to one BLE action.
 */
public interface ActionResponse<T> {
    void onSuccess(T data);

    /**
     * Failure path; carries no data of type T.
     */
    void onError(int errorCode, String errorMessage);
}
