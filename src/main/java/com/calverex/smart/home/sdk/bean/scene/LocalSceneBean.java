package com.calverex.smart.home.sdk.bean.scene;


/**
 * A scene a gateway keeps locally, bound to a switch data point of a device.
 */
public class LocalSceneBean extends SceneBean {
    private String devId;
    /**
     * A long here, while FunctionDataPoint keeps dpId as an int, so a boxed Long never equals a
     * boxed Integer. Compare by numeric value.
     */
    private long dpId;
    private String localSid;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public long getDpId() {
        return dpId;
    }

    public void setDpId(long dpId) {
        this.dpId = dpId;
    }

    public String getLocalSid() {
        return localSid;
    }

    public void setLocalSid(String localSid) {
        this.localSid = localSid;
    }
}
