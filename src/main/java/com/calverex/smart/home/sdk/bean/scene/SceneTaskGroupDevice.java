/*
 * Holds the groups, the devices and an extra map keyed by string, for the targets an action may
 * pick from; the three fields are set and read independently of one another.
 */
package com.calverex.smart.home.sdk.bean.scene;

import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.GroupBean;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The groups and devices an action may target, with their extra maps.
 */
public class SceneTaskGroupDevice implements Serializable {
    private List<GroupBean> goups;
    private List<DeviceBean> devices;
    /**
     * The inner maps are raw types, so reading their entries needs unchecked casts with no
     * compile-time check.
     */
    private Map<String, Map> exts;

    public List<GroupBean> getGoups() {
        return goups;
    }

    public void setGoups(List<GroupBean> goups) {
        this.goups = goups;
    }

    public List<DeviceBean> getDevices() {
        return devices;
    }

    public void setDevices(List<DeviceBean> devices) {
        this.devices = devices;
    }

    public Map<String, Map> getExts() {
        return exts;
    }

    public void setExts(Map<String, Map> exts) {
        this.exts = exts;
    }
}
