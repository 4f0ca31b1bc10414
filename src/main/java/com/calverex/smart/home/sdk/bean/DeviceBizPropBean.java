package com.calverex.smart.home.sdk.bean;

/**
 * A device's business properties from the cloud: when its cloud connection state last changed
 * (milliseconds).
 */
public class DeviceBizPropBean {
    private long cloudConnectLastUpdateTime;

    public long getCloudConnectLastUpdateTime() {
        return cloudConnectLastUpdateTime;
    }

    public void setCloudConnectLastUpdateTime(long cloudConnectLastUpdateTime) {
        this.cloudConnectLastUpdateTime = cloudConnectLastUpdateTime;
    }
}
