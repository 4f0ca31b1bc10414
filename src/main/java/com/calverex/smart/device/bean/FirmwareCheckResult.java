package com.calverex.smart.device.bean;

import com.calverex.smart.android.device.bean.UpgradeInfoBean;

import java.util.List;

/**
 * Result of a firmware check. It holds the state, whether group upgrade is supported, the group
 * value, the devices involved and their upgrade entries. Unlike the other beans here, it does not
 * implement Serializable. Fields stay null or false until their setters run, and list setters
 * store the given references.
 */
public class FirmwareCheckResult {

    /**
     * Devices that belong to the checked group, each given as an ID and name pair.
     */
    private List<GroupDeviceListBean> deviceList;

    private String group;

    private String state;

    private boolean supportGroup;

    /**
     * Upgrade details per firmware, using UpgradeInfoBean from the device SDK.
     */
    private List<UpgradeInfoBean> upgradeList;

    public List<GroupDeviceListBean> getDeviceList() {
        return deviceList;
    }

    public String getGroup() {
        return group;
    }

    public String getState() {
        return state;
    }

    public List<UpgradeInfoBean> getUpgradeList() {
        return upgradeList;
    }

    public boolean isSupportGroup() {
        return supportGroup;
    }

    public void setDeviceList(List<GroupDeviceListBean> deviceList) {
        this.deviceList = deviceList;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setSupportGroup(boolean supportGroup) {
        this.supportGroup = supportGroup;
    }

    public void setUpgradeList(List<UpgradeInfoBean> upgradeList) {
        this.upgradeList = upgradeList;
    }

    /**
     * Prints the fields in a different order from their declaration: state, supportGroup, group,
     * then the two lists.
     */
    @Override
    public String toString() {
        // A null deviceList or
        // upgradeList just prints as null.
        return "FirmwareCheckResult{" +
                "state='" + state + '\'' +
                ", supportGroup=" + supportGroup +
                ", group='" + group + '\'' +
                ", deviceList=" + deviceList +
                ", upgradeList=" + upgradeList +
                '}';
    }
}
