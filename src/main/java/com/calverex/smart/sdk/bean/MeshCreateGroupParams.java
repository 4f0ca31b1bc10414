/*
 * Holds four string values for creating a mesh group, filled through setters and read back through
 * getters.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class MeshCreateGroupParams implements Serializable {

    private String category;
    private String devId;
    private String groupName;
    private String localId;

    public String getCategory() {
        return category;
    }

    public String getDevId() {
        return devId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getLocalId() {
        return localId;
    }

    public MeshCreateGroupParams setCategory(String category) {
        this.category = category;
        return this;
    }

    /**
     * Unlike the other setters this one returns nothing, so it cannot sit inside a setter chain
     * and must be called as its own statement.
     */
    public void setDevId(String devId) {
        this.devId = devId;
    }

    public MeshCreateGroupParams setGroupName(String groupName) {
        this.groupName = groupName;
        return this;
    }

    public MeshCreateGroupParams setLocalId(String localId) {
        this.localId = localId;
        return this;
    }
}
