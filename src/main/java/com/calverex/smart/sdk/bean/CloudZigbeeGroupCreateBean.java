package com.calverex.smart.sdk.bean;

/**
 * A Zigbee group the cloud created: its id and its local id in the mesh.
 */
public class CloudZigbeeGroupCreateBean {
    /**
     * groupId reads 0 until set; localId is a string and is null until set.
     */
    private long groupId;
    private String localId;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }
}
