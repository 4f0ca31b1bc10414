/*
 * Generic callback that delivers either a typed result value or an error code and message.
 */
package com.calverex.smart.android.user.api;

public interface IUserBusinessCallback<ResponseValue> {
    /**
     * success
     */
    void onSuccess(ResponseValue value);
    /**
     * failure
     */
    void onError(String errorCode, String errorMessage);
}
