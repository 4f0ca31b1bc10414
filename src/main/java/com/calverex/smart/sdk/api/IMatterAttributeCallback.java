package com.calverex.smart.sdk.api;

/**
 * Hears a Matter attribute read: its value, or an error.
 */
public interface IMatterAttributeCallback<T> {
    void onSuccess(T value);

    /**
     * Errors arrive as a text code and message, and no value of T comes with them.
     */
    void onError(String code, String error);
}
