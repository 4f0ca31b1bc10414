/*
 * Pairs a data set string with a gateway id, both held in public fields.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class ThreadNetworkScanResult implements Serializable {

    public String dataSet;
    public String gwId;

    public ThreadNetworkScanResult(String dataSet, String gwId) {
        this.dataSet = dataSet;
        this.gwId = gwId;
    }

    /**
     * Leaves both fields null until they are assigned directly.
     */
    public ThreadNetworkScanResult() {
    }

    @Override
    public String toString() {
        return "ThreadNetworkScanResult{" +
                "dataSet='" + dataSet + '\'' +
                ", gwId='" + gwId + '\'' +
                '}';
    }
}
