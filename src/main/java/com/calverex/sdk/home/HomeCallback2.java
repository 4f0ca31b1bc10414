package com.calverex.sdk.home;

/**
 * Hears a home-layer result, or an error code and message.
 */
public interface HomeCallback2<T> {
    void onSuccess(T result);

    /**
     * Failures arrive as a string code and a message, not as an exception.
     */
    void onFailure(String errorCode, String errorMsg);
}
