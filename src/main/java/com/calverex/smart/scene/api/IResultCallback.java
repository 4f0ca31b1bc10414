package com.calverex.smart.scene.api;

/**
 * The answer of one scene request: its result (which may be null) or the cloud's error code and
 * message.
 */
public interface IResultCallback<T> {
    /**
     * result may be null, so check it before use.
     */
    void onSuccess(T result);

    void onError(String errorCode, String errorMessage);
}
