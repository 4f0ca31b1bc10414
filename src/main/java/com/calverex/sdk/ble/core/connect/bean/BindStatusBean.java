/*
 * Mutable holder for the outcome of a bind-status query: whether the operation succeeded, whether
 * the device is bound, the device's uuid and mac, and a failure reason; it has no logic beyond
 * accessors and a debug string.
 */
package com.calverex.sdk.ble.core.connect.bean;

public class BindStatusBean {

    /**
     * Initialized to false explicitly, so an instance on which setDeviceBind is never called
     * reports the device as unbound.
     */
    private boolean deviceBind = false;


    private boolean success;

    private String uuid;


    private String mac;


    private String failReason;

    public String getFailReason() {
        return failReason;
    }

    public String getMac() {
        return mac;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isDeviceBind() {
        return deviceBind;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setDeviceBind(boolean deviceBind) {
        this.deviceBind = deviceBind;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        return "BindStatusBean{" +
                "deviceBind=" + deviceBind +
                ", success=" + success +
                ", uuid='" + uuid + '\'' +
                ", mac='" + mac + '\'' +
                ", failReason='" + failReason + '\'' +
                '}';
    }

}
