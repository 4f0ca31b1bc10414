package com.calverex.smart.android.common.scanhelper;

/**
 * Hears the outcome of one scan step.
 */
public interface IWifiScanResult<T> {
    /**
     * Called with the step's outcome; each step chooses T.
     */
    void onResult(T value);
}
