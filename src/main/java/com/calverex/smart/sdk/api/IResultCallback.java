package com.calverex.smart.sdk.api;

/**
 * Hears that a request was done, or its error code and message.
 */
public interface IResultCallback {
    /**
     * Errors come as a text code and message; success carries no value.
     */
    void onError(String code, String error);

    void onSuccess();
}
