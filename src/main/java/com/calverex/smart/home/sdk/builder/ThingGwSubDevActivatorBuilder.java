package com.calverex.smart.home.sdk.builder;

import com.calverex.smart.sdk.api.IThingSmartActivatorListener;

/**
 * What a gateway sub-device activator needs: the gateway, how long to wait and who to tell.
 */
public class ThingGwSubDevActivatorBuilder {
    /**
     * The fields are public, so they can be set directly as well as through the setters. timeOut
     * reads 0 until set.
     */
    public String devId;
    public long timeOut;
    public IThingSmartActivatorListener listener;

    /**
     * Each setter returns this, so calls chain.
     */
    public ThingGwSubDevActivatorBuilder setDevId(String devId) {
        this.devId = devId;
        return this;
    }

    public ThingGwSubDevActivatorBuilder setTimeOut(long timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    public ThingGwSubDevActivatorBuilder setListener(IThingSmartActivatorListener listener) {
        this.listener = listener;
        return this;
    }
}
