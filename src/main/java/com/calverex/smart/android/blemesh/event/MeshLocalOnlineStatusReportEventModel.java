/*
 * Value object pairing a mesh id with the ids of its nodes reported online; both fields are final,
 * and toString prints both.
 */
package com.calverex.smart.android.blemesh.event;

import java.util.List;

public class MeshLocalOnlineStatusReportEventModel {
    private final String meshId;
    private final List<String> onlineNodeIds;

    public MeshLocalOnlineStatusReportEventModel(String meshId, List<String> onlineNodeId) {
        this.meshId = meshId;
        // The list is stored by reference, so later changes the caller makes to it show through
        // getOnlineNodeIds.
        this.onlineNodeIds = onlineNodeId;
    }

    public String getMeshId() {
        return meshId;
    }

    public List<String> getOnlineNodeIds() {
        return onlineNodeIds;
    }

    @Override
    public String toString() {
        return "MeshLocalOnlineStatusReportEventModel{" +
                "meshId='" + meshId + '\'' +
                ", onlineNodeId='" + onlineNodeIds + '\'' +
                '}';
    }
}
