/*
 * Pairs a device id with a boolean confirmation flag for firmware; status is false until set.
 */
package com.calverex.sdk.device.bean;

public class FirmwareConfirmBean {
    private String devId;

    private boolean status;

    public String getDevId() {
        return devId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
