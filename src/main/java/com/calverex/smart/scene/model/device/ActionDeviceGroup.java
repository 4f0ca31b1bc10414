/*
 * Serializable pairing of DeviceBean and GroupBean lists with a nested map of extra string maps,
 * filled in one step by the constructor. The setters can replace each field later. No copies are
 * made, so the lists and map stay the caller's own objects.
 */
package com.calverex.smart.scene.model.device;

import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.GroupBean;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ActionDeviceGroup implements Serializable {
    private List<DeviceBean> devices;
    private List<GroupBean> groups;
    private Map<String, Map<String, String>> exts;

    /**
     * Has no null checks; any argument may be null and is stored as given.
     */
    public ActionDeviceGroup(List<DeviceBean> devices, List<GroupBean> groups, Map<String, Map<String, String>> exts) {
        this.devices = devices;
        this.groups = groups;
        this.exts = exts;
    }

    public List<DeviceBean> getDevices() {
        return devices;
    }

    public Map<String, Map<String, String>> getExts() {
        return exts;
    }

    public List<GroupBean> getGroups() {
        return groups;
    }

    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
    }

    public void setExts(Map<String, Map<String, String>> exts) {
        this.exts = exts;
    }

    public void setGroups(List<GroupBean> groups) {
        this.groups = groups;
    }
}
