/*
 * Pairs a group id with its display name. Both are plain strings, null until set, and
 * ConditionRespBean holds a list of these.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;

/**
 * A multi-control group a condition data point belongs to.
 */
public class MCGroup implements Serializable {
    private String id;
    private String groupName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }
}
