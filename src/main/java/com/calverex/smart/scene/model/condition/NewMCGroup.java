package com.calverex.smart.scene.model.condition;

import java.io.Serializable;

/**
 * A multi-control group that a condition's data point belongs to.
 */
public class NewMCGroup implements Serializable {
    /**
     * No equals or hashCode, so two groups with the same id are not equal.
     */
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
