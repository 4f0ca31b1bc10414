/*
 * Serializable record of a Matter device found over BLE, holding its device type, a flag that
 * defaults to false, and feature info that is created eagerly so a fresh instance never has it
 * null; deviceType stays null until set.
 */
package com.calverex.sdk.matter.discover.ble.bean;

import com.calverex.smart.sdk.bean.MatterFeatureInfo;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.io.Serializable;

public class ThingMatterLeBean implements Serializable {
    private MatterDeviceTypeEnum deviceType;
    private boolean isThingMatter = false;
    /**
     * Public and mutable, so callers may read or replace it directly.
     */
    public MatterFeatureInfo featureInfo = new MatterFeatureInfo();

    public ThingMatterLeBean() {
    }

    public MatterDeviceTypeEnum getDeviceType() {
        return deviceType;
    }

    public boolean isThingMatter() {
        return isThingMatter;
    }

    public void setDeviceType(MatterDeviceTypeEnum deviceType) {
        this.deviceType = deviceType;
    }

    public void setThingMatter(boolean thingMatter) {
        isThingMatter = thingMatter;
    }

    @Override
    public String toString() {
        return "ThingMatterLeBean{" +
                "deviceType=" + deviceType +
                ", isThingMatter=" + isThingMatter +
                ", featureInfo=" + featureInfo +
                '}';
    }
}
