/*
 * Serializable bean for a service package's remaining allowance: an expiry value, a description,
 * an int status and a remaining count, each stored as passed to its setter.
 */
package com.calverex.smart.scene.model.action;

import java.io.Serializable;

public class ServiceLeftTime implements Serializable {
    /**
     * expireDate and remainingTimes are primitive longs, so a freshly built object reports 0 for
     * both rather than null.
     */
    private long expireDate;
    private String packageDesc;
    private int packageStatus;
    private long remainingTimes;

    public long getExpireDate() {
        return expireDate;
    }

    public String getPackageDesc() {
        return packageDesc;
    }

    public int getPackageStatus() {
        return packageStatus;
    }

    public long getRemainingTimes() {
        return remainingTimes;
    }

    public void setExpireDate(long expireDate) {
        this.expireDate = expireDate;
    }

    public void setPackageDesc(String packageDesc) {
        this.packageDesc = packageDesc;
    }

    public void setPackageStatus(int packageStatus) {
        this.packageStatus = packageStatus;
    }

    public void setRemainingTimes(long remainingTimes) {
        this.remainingTimes = remainingTimes;
    }
}
