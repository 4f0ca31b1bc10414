package com.calverex.smart.sdk.bean;

/**
 * One fabric a Matter device has joined: the administrator's vendor id, fabric and node ids, label and
 * the device's index for it; isCurrent marks the fabric of this app.
 */
public class OperationalFabricInfo {
    public int vendorId;
    public long fabricId;
    public long nodeId;
    public String label;
    public int fabricIndex;
    public boolean isCurrent;

    /**
     * Leaves every field at its default, with isCurrent false.
     */
    public OperationalFabricInfo() {
    }

    /**
     * Does not set isCurrent. It stays false until the caller marks this app's fabric.
     */
    public OperationalFabricInfo(int vendorId, long fabricId, long nodeId, String label, int fabricIndex) {
        this.vendorId = vendorId;
        this.fabricId = fabricId;
        this.nodeId = nodeId;
        this.label = label;
        this.fabricIndex = fabricIndex;
    }
}
