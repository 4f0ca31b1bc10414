/*
 * Serializable holder of three maps: device ids keyed by string, group ids keyed by Long, each
 * mapped to a string, and the nested exts map shape also used by ActionDeviceGroup and
 * ActionDeviceGroupId. The maps start null and are stored and returned by reference, so changes
 * the caller makes to them show through this object.
 */
package com.calverex.smart.scene.model.device;

import java.io.Serializable;
import java.util.Map;

public class WholeHouseDeviceGroupIds implements Serializable {
    private Map<String, String> deviceIds;
    private Map<String, Map<String, String>> exts;
    private Map<Long, String> groupIds;

    public Map<String, String> getDeviceIds() {
        return deviceIds;
    }

    public Map<String, Map<String, String>> getExts() {
        return exts;
    }

    public Map<Long, String> getGroupIds() {
        return groupIds;
    }

    public void setDeviceIds(Map<String, String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public void setExts(Map<String, Map<String, String>> exts) {
        this.exts = exts;
    }

    public void setGroupIds(Map<Long, String> groupIds) {
        this.groupIds = groupIds;
    }
}
