package com.calverex.smart.device.bean;

import java.io.Serializable;

/**
 * Serializable ID and name pair for one device in a group firmware check. A list of these goes
 * into FirmwareCheckResult.deviceList, and its toString shows up in that class's output.
 */
public class GroupDeviceListBean implements Serializable {

    private String devId;

    private String name;

    public String getDevId() {
        return devId;
    }

    public String getName() {
        return name;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "GroupDeviceListBean{" +
                "devId='" + devId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }
}
