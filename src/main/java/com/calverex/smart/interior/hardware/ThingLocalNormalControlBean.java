package com.calverex.smart.interior.hardware;

/**
 * A LAN control frame to a device: device id, payload, protocol version, local key and frame type.
 */
public class ThingLocalNormalControlBean {
    public String devId;
    public Object data;
    public String lpv;
    public String localKey;
    public int frameType;

    public ThingLocalNormalControlBean setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public ThingLocalNormalControlBean setData(Object data) {
        this.data = data;
        return this;
    }

    public ThingLocalNormalControlBean setLpv(String lpv) {
        this.lpv = lpv;
        return this;
    }

    public ThingLocalNormalControlBean setLocalKey(String localKey) {
        this.localKey = localKey;
        return this;
    }

    public ThingLocalNormalControlBean setFrameTypeEnum(int frameType) {
        this.frameType = frameType;
        return this;
    }
}
