package com.calverex.smart.sdk.bean;

import com.calverex.smart.sdk.api.IResultCallback;

/**
 * One device's data points (JSON text) in a batch execution, with the callback that hears how
 * sending them went.
 */
public class BatchExecutionDps {
    /**
     * The fields are final and set once by the constructor, which checks nothing, so null values
     * pass straight through.
     */
    private final String devId;
    private final String dps;
    private final IResultCallback callback;

    public BatchExecutionDps(String devId, String dps, IResultCallback callback) {
        this.devId = devId;
        this.dps = dps;
        this.callback = callback;
    }

    public String getDevId() {
        return devId;
    }

    public String getDps() {
        return dps;
    }

    public IResultCallback getCallback() {
        return callback;
    }
}
