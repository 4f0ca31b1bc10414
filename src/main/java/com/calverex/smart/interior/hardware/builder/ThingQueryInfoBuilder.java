/*
 * Collects a LAN query in public fields, set through chained setters that return this, and is
 * passed to FrameTypeQueryManager.newHardwareQueryInstance; the resulting query's query() sends
 * it, and resultCallback hears the reply or an error.
 */
package com.calverex.smart.interior.hardware.builder;

import com.calverex.smart.interior.hardware.IThingHardwareResultCallback;

/**
 * A LAN query to a gateway: device, payload, local key, protocol version, frame type and the callback
 * for the reply.
 */
public class ThingQueryInfoBuilder {
    /**
     * Defaults to false; the fields are public, so code may read or write them directly without
     * the setters.
     */
    public boolean matter;
    public String deviceId;
    /**
     * Typed Object, so any payload fits; nothing here checks its type.
     */
    public Object data;
    public String localKey;
    public String lpv;
    public int frameType;
    public IThingHardwareResultCallback resultCallback;

    public ThingQueryInfoBuilder setMatter(boolean matter) {
        this.matter = matter;
        return this;
    }

    public ThingQueryInfoBuilder setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ThingQueryInfoBuilder setData(Object data) {
        this.data = data;
        return this;
    }

    public ThingQueryInfoBuilder setLocalKey(String localKey) {
        this.localKey = localKey;
        return this;
    }

    public ThingQueryInfoBuilder setLpv(String lpv) {
        this.lpv = lpv;
        return this;
    }

    public ThingQueryInfoBuilder setFrameType(int frameType) {
        this.frameType = frameType;
        return this;
    }

    public ThingQueryInfoBuilder setResultCallback(IThingHardwareResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        return this;
    }
}
