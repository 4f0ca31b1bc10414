package com.calverex.smart.android.user.api;

/**
 * Hears that an operation succeeded, or its error code and message.
 */
public interface IBooleanCallback {
    void onSuccess();

    /**
     * Called instead of onSuccess when the operation fails.
     */
    void onError(String code, String error);
}
