package com.calverex.smart.sdk.api;

/**
 * T is the result type handed to onSuccess. On failure, both the error code and the message are
 * strings.
 */
public interface IFirmwareInfoCallback<T> {
    /**
     * @param plmVerList list of firmware expressed and plain
     */
    void onSuccess(T plmVerList);

    /**
     * @param errorCode errorCode return message
     * @param s errorMsg error message
     */
    void onFailure(String errorCode, String s);
}
