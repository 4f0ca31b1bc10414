package com.calverex.smart.home.sdk.bean;

/**
 * A device's business properties from the cloud: when its cloud connection state last changed
 * (milliseconds), and, per device of a home, its OTA upgrade state.
 */
public class DeviceBizPropBean {
    /**
     * Kept as a long: an int of milliseconds tops out at 2,147,483,647, about 24.8 days.
     */
    private long cloudConnectLastUpdateTime;
    private String devId;
    /**
     * Reads 0 when never set, since an int has no null.
     */
    private int otaUpgradeStatus;
    /**
     * Null until set, like every object field here.
     */
    private String bluetoothCapability;

    public long getCloudConnectLastUpdateTime() {
        return cloudConnectLastUpdateTime;
    }

    public void setCloudConnectLastUpdateTime(long cloudConnectLastUpdateTime) {
        this.cloudConnectLastUpdateTime = cloudConnectLastUpdateTime;
    }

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

    public String getBluetoothCapability() {
        return bluetoothCapability;
    }

    public void setBluetoothCapability(String bluetoothCapability) {
        this.bluetoothCapability = bluetoothCapability;
    }
}
