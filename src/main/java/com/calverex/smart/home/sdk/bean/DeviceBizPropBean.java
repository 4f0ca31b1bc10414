package com.calverex.smart.home.sdk.bean;

import java.util.Map;

/**
 * A device's business properties in a home: its OTA upgrade state and settings.
 */
public class DeviceBizPropBean {
    private String devId;
    private int otaUpgradeStatus;
    private boolean sound;
    private Map<String, Object> extProps;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getOtaUpgradeStatus() {
        return otaUpgradeStatus;
    }

    public void setOtaUpgradeStatus(int otaUpgradeStatus) {
        this.otaUpgradeStatus = otaUpgradeStatus;
    }

    public boolean isSound() {
        return sound;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public Map<String, Object> getExtProps() {
        return extProps;
    }

    public void setExtProps(Map<String, Object> extProps) {
        this.extProps = extProps;
    }
}
