package com.calverex.sdk.matter.api;

public interface ThingMatterReportCallback {
    void onDpReport(String scopedNodeId, String dps);

    void onStatusReport(String s, boolean b);

    void onError(int i, String s);
}
