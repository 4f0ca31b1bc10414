/*
 * Async result contract: onError gets a header code and response body, onSuccess the typed data.
 */
package com.calverex.sdk.device.model;

public interface ResultCallback<T> {
    void onError(String responseHeaderCode, String responseContent);

    void onSuccess(T data);
}
