/*
 * Builds an app-side group from a cloud response. The constructor copies the response's plain
 * fields once and makes its own copies of the data-point map, the data-point name map and the
 * device id list, using an empty collection wherever the response gives null. The member device
 * list is kept exactly as passed. Both lists can later be replaced through their setters, and
 * nothing keeps the id list and the device list in step with each other.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.smart.interior.device.bean.GroupRespBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A group as the app sees it: the cloud's description with its member devices.
 */
public class GroupBean {
    private final long id;
    private final String name;
    private final String productId;
    private final String productVer;
    private final String category;
    private final int groupType;
    private final String localId;
    private final String meshId;
    private final Map<String, Object> dps;
    private final Map<String, String> dpName;
    private List<String> devIds;
    private List<DeviceBean> deviceBeans;

    public GroupBean(GroupRespBean resp, List<DeviceBean> deviceBeans) {
        id = resp.getId();
        name = resp.getName();
        productId = resp.getProductId();
        productVer = resp.getProductVer();
        category = resp.getCategory();
        groupType = resp.getGroupType();
        localId = resp.getLocalId();
        meshId = resp.getMeshId();
        // The map is copied, so later changes on either side do not reach the other, but the copy
        // is shallow and the value objects themselves stay shared.
        dps = resp.getDps() == null ? new HashMap<>() : new HashMap<>(resp.getDps());
        dpName = resp.getDpName() == null ? new HashMap<>() : new HashMap<>(resp.getDpName());
        devIds = resp.getDevIds() == null ? new ArrayList<>() : new ArrayList<>(resp.getDevIds());
        // Stored by reference with no null check, so a null argument makes getDeviceBeans return
        // null, and the caller's later edits to the list show through here.
        this.deviceBeans = deviceBeans;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductVer() {
        return productVer;
    }

    public String getCategory() {
        return category;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getLocalId() {
        return localId;
    }

    public String getMeshId() {
        return meshId;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public Map<String, String> getDpName() {
        return dpName;
    }

    public List<String> getDevIds() {
        return devIds;
    }

    /**
     * Replaces the list outright with no copy or null check, so passing null here makes getDevIds
     * return null, which the constructor never allows.
     */
    public void setDevIds(List<String> devIds) {
        this.devIds = devIds;
    }

    public List<DeviceBean> getDeviceBeans() {
        return deviceBeans;
    }

    public void setDeviceBeans(List<DeviceBean> deviceBeans) {
        this.deviceBeans = deviceBeans;
    }

    /** Beacon groups come with the beacon plug-in, not built yet. */
    public boolean isBeaconGroup() {
        // Always false, whatever the group type or mesh id.
        return false;
    }
}
