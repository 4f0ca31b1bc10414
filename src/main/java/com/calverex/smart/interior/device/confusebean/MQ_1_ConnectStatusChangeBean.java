/*
 * Holds the body of a connection-state message for either a device or a mesh.
 */
package com.calverex.smart.interior.device.confusebean;

/**
 * MQTT protocol 1: a device's or mesh's connection state changed (connectStatus 1 online, 0 offline).
 */
public class MQ_1_ConnectStatusChangeBean {
    private String devId;
    private String meshId;
    /**
     * Left unset, this stays 0, which the class comment gives as offline.
     */
    private int connectStatus;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public int getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(int connectStatus) {
        this.connectStatus = connectStatus;
    }
}
