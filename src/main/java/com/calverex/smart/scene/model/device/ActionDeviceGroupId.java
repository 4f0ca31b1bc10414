/*
 * Serializable holder for group ids as Long values, device ids as strings, and an exts map with
 * the same nested shape that ActionDeviceGroup pairs with full beans. With only the default
 * constructor, all three fields stay null until their setters run.
 */
package com.calverex.smart.scene.model.device;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ActionDeviceGroupId implements Serializable {

    private List<Long> groupIds;
    private List<String> deviceIds;
    private Map<String, Map<String, String>> exts;

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public Map<String, Map<String, String>> getExts() {
        return exts;
    }

    public List<Long> getGroupIds() {
        return groupIds;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public void setExts(Map<String, Map<String, String>> exts) {
        this.exts = exts;
    }

    public void setGroupIds(List<Long> groupIds) {
        this.groupIds = groupIds;
    }
}
