/*
 * Mutable holder for one scene request, filled through setters and read back unchanged.
 */
package com.calverex.smart.android.blemesh.bean;

import java.util.List;

/**
 * A scene to write to (type 0) or clear from (type 2) a mesh device's button.
 */
public class DevSceneDataBean {
    /**
     * Any int is accepted; nothing here limits it to the values named above.
     */
    private int type;
    private int sceneId;
    private String localId;
    private String dps;
    /**
     * nodeId and nodeIdList are stored separately; setting one leaves the other as it was.
     */
    private String nodeId;
    private List<String> nodeIdList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSceneId() {
        return sceneId;
    }

    public void setSceneId(int sceneId) {
        this.sceneId = sceneId;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getDps() {
        return dps;
    }

    public void setDps(String dps) {
        this.dps = dps;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public List<String> getNodeIdList() {
        return nodeIdList;
    }

    public void setNodeIdList(List<String> nodeIdList) {
        // Keeps the caller's list, so later changes to it show through getNodeIdList.
        this.nodeIdList = nodeIdList;
    }
}
