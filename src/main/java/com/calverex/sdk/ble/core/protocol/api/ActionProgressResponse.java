package com.calverex.sdk.ble.core.protocol.api;

/**
 * The answer to a long BLE action, with its progress.
 */
public interface ActionProgressResponse<T> extends ActionResponse<T> {
    /**
     * Adds progress reports to onSuccess and onError.
     */
    void onProgress(int progress);
}
