package com.calverex.sdk.matter.api;

/**
 * Hears the DP engine: data points, online state and errors of a scoped node.
 */
public interface ThingMatterReportCallback {
    /**
     * Keyed by scoped node id, where ThingMatterDpCallback uses the device id.
     */
    void onDpReport(String scopedNodeId, String dps);

    void onStatusReport(String s, boolean b);

    void onError(int i, String s);
}
