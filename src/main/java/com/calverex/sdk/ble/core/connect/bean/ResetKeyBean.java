/*
 * Carries the reply to the reset-key request: ResetScanDeviceManager reads its errorCode to detect
 * refused cases, isBindStatus to pick the business code, and the public resetKey and random fields
 * to fill the check result.
 */
package com.calverex.sdk.ble.core.connect.bean;

public class ResetKeyBean {
    /**
     * The three public fields are accessed directly; random and encryptedAuthKey have no getter or
     * setter, while resetKey has both.
     */
    public String encryptedAuthKey;
    public String random;
    public String resetKey;
    private String name;
    /**
     * Compared by ResetScanDeviceManager against DEVICE_ALREADY_BIND and
     * GUEST_NOT_SUPPORT_STRONG_BIND; any other value, including null, falls through to the
     * bind-status branch.
     */
    private String errorCode;
    private String devId;
    private String iconUrl;
    private String errorMsg;
    /**
     * Defaults to false, so a reply that never sets it is reported as not bound.
     */
    private boolean bindStatus;

    public String getDevId() {
        return devId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getName() {
        return name;
    }

    public String getResetKey() {
        return resetKey;
    }

    public boolean isBindStatus() {
        return bindStatus;
    }

    public void setBindStatus(boolean bindStatus) {
        this.bindStatus = bindStatus;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResetKey(String resetKey) {
        this.resetKey = resetKey;
    }

    @Override
    public String toString() {
        return "ResetKeyBean{" +
                "encryptedAuthKey='" + encryptedAuthKey + '\'' +
                ", random='" + random + '\'' +
                ", resetKey='" + resetKey + '\'' +
                ", name='" + name + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", devId='" + devId + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", bindStatus=" + bindStatus +
                '}';
    }
}
