package com.calverex.sdk.matter.presenter.connect.bean;

/**
 * A device with a CASE session: fabric, node, the session's device pointer, its operational name and
 * device id.
 */
public class ConnectedNode {
    public long fabricId;
    public long nodeId;
    public long devicePointer;
    public String operationalDeviceName;
    public String devId;

    public ConnectedNode(long fabricId, long nodeId, long devicePointer, String operationalDeviceName, String devId) {
        this.fabricId = fabricId;
        this.nodeId = nodeId;
        this.devicePointer = devicePointer;
        this.operationalDeviceName = operationalDeviceName;
        this.devId = devId;
    }
}
