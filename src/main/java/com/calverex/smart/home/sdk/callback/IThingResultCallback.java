package com.calverex.smart.home.sdk.callback;

/**
 * Hears a result, or an error code and message.
 */
public interface IThingResultCallback<T> {
    /**
     * T is fixed per use, so this one interface serves every result type.
     */
    void onSuccess(T result);

    void onError(String errorCode, String errorMessage);
}
