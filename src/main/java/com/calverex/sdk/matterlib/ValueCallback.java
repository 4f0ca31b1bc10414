package com.calverex.sdk.matterlib;

/**
 * A single-method callback that receives a value of type T.
 */
public interface ValueCallback<T> {
    /**
     * Accepts and processes a value of type T.
     *
     * @param value The value to be processed.
     */
    void accept(T value);
}
