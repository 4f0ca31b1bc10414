/*
 * Collects one LAN command through setters that each return this, so it is built in a single chain
 * and then handed to IThingHardware.normalControl.
 */
package com.calverex.smart.interior.hardware;

import com.alibaba.fastjson.JSONObject;

/**
 * One LAN command: the device, its data (sent encrypted under the local key), the device's
 * protocol version and the frame type.
 */
public class ThingLocalNormalControlBean {
    private String devId;
    private JSONObject data;
    private String lpv;
    private String localKey;
    private int frameType;

    public String getDevId() {
        return devId;
    }

    public ThingLocalNormalControlBean setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public JSONObject getData() {
        return data;
    }

    public ThingLocalNormalControlBean setData(JSONObject data) {
        this.data = data;
        return this;
    }

    public String getLpv() {
        return lpv;
    }

    public ThingLocalNormalControlBean setLpv(String lpv) {
        this.lpv = lpv;
        return this;
    }

    public String getLocalKey() {
        return localKey;
    }

    public ThingLocalNormalControlBean setLocalKey(String localKey) {
        this.localKey = localKey;
        return this;
    }

    public int getFrameType() {
        return frameType;
    }

    /**
     * Takes the int code, not the enum, despite its name: for FrameTypeEnum.FRM_LAN_EXT_STREAM
     * pass getType(), which is 0x40; getFrameType returns that same int.
     */
    public ThingLocalNormalControlBean setFrameTypeEnum(int frameType) {
        this.frameType = frameType;
        return this;
    }
}
