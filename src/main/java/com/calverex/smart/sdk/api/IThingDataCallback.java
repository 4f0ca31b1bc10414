package com.calverex.smart.sdk.api;

/**
 * Hears a result, or an error code and message.
 */
public interface IThingDataCallback<T> {
    /**
     * T is the result type the request chooses; an error carries no T.
     */
    void onSuccess(T result);

    void onError(String errorCode, String errorMessage);
}
