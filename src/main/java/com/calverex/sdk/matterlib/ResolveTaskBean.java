/*
 * Holds one pending mDNS resolve request: the service name and type, the native callback and
 * context handles, and the ChipMdnsCallback to report back to. toString prints every field except
 * the callback.
 */
package com.calverex.sdk.matterlib;

import chip.platform.ChipMdnsCallback;

public class ResolveTaskBean {
    public String serviceName;
    public String serviceType;
    public long callbackHandle;
    public long contextHandle;
    public ChipMdnsCallback callback;

    public ResolveTaskBean(String serviceName, String serviceType, long callbackHandle, long contextHandle, ChipMdnsCallback callback) {
        this.serviceName = serviceName;
        this.serviceType = serviceType;
        this.callbackHandle = callbackHandle;
        this.contextHandle = contextHandle;
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "ResolveTaskBean{" +
                "serviceName='" + serviceName + '\'' +
                ", serviceType='" + serviceType + '\'' +
                ", callbackHandle=" + callbackHandle +
                ", contextHandle=" + contextHandle +
                '}';
    }
}
