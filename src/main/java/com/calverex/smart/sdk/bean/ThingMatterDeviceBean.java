/*
 * Keeps one cached Matter device as mutable fields set through setters. It holds the device id,
 * the fabric and node ids, how the device is accessed, and separate flags for gateway membership,
 * cloud reachability and control. isThingMatter is the one answer worked out from the fields,
 * taken from accessType. toString prints only the device, fabric and node ids.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

/**
 * A Matter device in the SDK's cache: its place on a fabric and how it is reached.
 */
public class ThingMatterDeviceBean {
    private String devId;
    private long fabricId;
    /**
     * Both ids start at 0 until set and are taken as given, with no check that the pair names a
     * real node.
     */
    private long nodeId;
    /** 0 for a device of this platform, 1 for a third-party one. */
    private int accessType;
    private MatterDeviceTypeEnum deviceTypeEnum;
    private String matterDevUuid;
    private String parentDevId;
    private String thingProductId;
    /**
     * belongGateway, cloudOnline and control are each set on their own, and nothing here derives
     * one from another.
     */
    private boolean belongGateway;
    private boolean cloudOnline;
    private boolean control;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public long getFabricId() {
        return fabricId;
    }

    public void setFabricId(long fabricId) {
        this.fabricId = fabricId;
    }

    public long getNodeId() {
        return nodeId;
    }

    public void setNodeId(long nodeId) {
        this.nodeId = nodeId;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }

    /**
     * Compares accessType with 0 only. A fresh bean, whose accessType defaults to 0, counts as
     * this platform's device until setAccessType changes it, and any other value, not just 1,
     * gives false.
     */
    public boolean isThingMatter() {
        return accessType == 0;
    }

    public MatterDeviceTypeEnum getDeviceTypeEnum() {
        return deviceTypeEnum;
    }

    public void setDeviceTypeEnum(MatterDeviceTypeEnum deviceTypeEnum) {
        this.deviceTypeEnum = deviceTypeEnum;
    }

    public String getMatterDevUuid() {
        return matterDevUuid;
    }

    public void setMatterDevUuid(String matterDevUuid) {
        this.matterDevUuid = matterDevUuid;
    }

    public String getParentDevId() {
        return parentDevId;
    }

    public void setParentDevId(String parentDevId) {
        this.parentDevId = parentDevId;
    }

    public String getThingProductId() {
        return thingProductId;
    }

    public void setThingProductId(String thingProductId) {
        this.thingProductId = thingProductId;
    }

    public boolean isBelongGateway() {
        return belongGateway;
    }

    public void setBelongGateway(boolean belongGateway) {
        this.belongGateway = belongGateway;
    }

    public boolean isCloudOnline() {
        return cloudOnline;
    }

    public void setCloudOnline(boolean cloudOnline) {
        this.cloudOnline = cloudOnline;
    }

    public boolean isControl() {
        return control;
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    @Override
    public String toString() {
        // Leaves out the access type, uuid, parent, product and flags, so two beans that differ
        // only in those print the same.
        return "ThingMatterDeviceBean{devId='" + devId + "', fabricId=" + fabricId + ", nodeId=" + nodeId + '}';
    }
}
