/*
 * Describes one discovered Matter device: its setup payload, device type, icon URL, product name,
 * a boolean flag and a MatterFeatureInfo. Fields are set one by one through setters, except
 * featureInfo, which is public and created eagerly.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;

import java.io.Serializable;

public class ThingMatterDiscovery implements Serializable {

    private SetupPayload payload;
    /**
     * Public as well as reachable through getDeviceType and setDeviceType, so code can change it
     * without going through the setter.
     */
    public MatterDeviceTypeEnum deviceType;
    private String iconUrlStr;
    private String productName;
    private boolean isThingMatter;
    /**
     * Starts as a fresh MatterFeatureInfo with all bits zero, so reading it never meets null
     * unless code assigns null to this public field.
     */
    public MatterFeatureInfo featureInfo = new MatterFeatureInfo();

    public MatterDeviceTypeEnum getDeviceType() {
        return deviceType;
    }

    public String getIconUrlStr() {
        return iconUrlStr;
    }

    public SetupPayload getPayload() {
        return payload;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isThingMatter() {
        return isThingMatter;
    }

    public void setDeviceType(MatterDeviceTypeEnum deviceType) {
        this.deviceType = deviceType;
    }

    public void setIconUrlStr(String iconUrlStr) {
        this.iconUrlStr = iconUrlStr;
    }

    public void setPayload(SetupPayload payload) {
        this.payload = payload;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setThingMatter(boolean thingMatter) {
        isThingMatter = thingMatter;
    }

    /**
     * toString leaves out featureInfo.
     */
    @Override
    public String toString() {
        return "ThingMatterDiscovery{" +
                "payload=" + payload +
                ", deviceType=" + deviceType +
                ", iconUrlStr='" + iconUrlStr + '\'' +
                ", productName='" + productName + '\'' +
                ", isThingMatter=" + isThingMatter +
                '}';
    }
}
