package com.calverex.sdk.matter.api;

/**
 * Hears the DP engine's reports for a device: data points, online state and errors.
 */
public interface ThingMatterDpCallback {
    /**
     * dps holds the device's data points as one string.
     */
    void onReport(String devId, String dps);

    void onStatusReport(String devId, boolean online);

    void onError(int code, String msg);
}
