/*
 * Bundles a device type, a node id, a list of Wi-Fi scan results and a Thread network scan result
 * into one serializable object. The constructor sets all four, and the public fields can be read
 * or replaced afterwards.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.io.Serializable;
import java.util.List;

public class EstablishResult implements Serializable {
    public List<WiFiScanResult> wiFiScanResultList;
    public long nodeId;
    public MatterDeviceTypeEnum typeEnum;
    public ThreadNetworkScanResult threadNetworkScanResult;

    public EstablishResult(MatterDeviceTypeEnum typeEnum, long nodeId, List<WiFiScanResult> wiFiScanResultList, ThreadNetworkScanResult threadNetworkScanResult) {
        this.typeEnum = typeEnum;
        this.nodeId = nodeId;
        // The list reference is stored as given, so later changes to the caller's list show
        // through here.
        this.wiFiScanResultList = wiFiScanResultList;
        this.threadNetworkScanResult = threadNetworkScanResult;
    }

    @Override
    public String toString() {
        return "EstablishResult{" +
                "typeEnum=" + typeEnum
                + "wiFiScanResultList=" + wiFiScanResultList +
                ", nodeId=" + nodeId +
                '}';
    }
}
