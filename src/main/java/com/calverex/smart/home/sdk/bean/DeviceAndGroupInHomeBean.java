/*
 * Identifies a device or group of a home by its id plus an int type, and defines equals and
 * hashCode on exactly those two fields. That makes beans usable as keys in hash sets and maps.
 */
package com.calverex.smart.home.sdk.bean;

import java.util.Objects;

/**
 * A device (bizType 6) or group (bizType 5) of a home, by id; equal when both match.
 */
public class DeviceAndGroupInHomeBean {
    private String bizId;
    private int bizType;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also returns false for null and accepts subclasses.
        if (!(o instanceof DeviceAndGroupInHomeBean)) {
            return false;
        }
        DeviceAndGroupInHomeBean other = (DeviceAndGroupInHomeBean) o;
        // Objects.equals treats two null ids as equal, so two beans with null ids and the same
        // type are equal.
        return bizType == other.bizType && Objects.equals(bizId, other.bizId);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals. Changing either through a setter while the bean sits
        // in a HashSet or HashMap changes its hash, and it can then no longer be found.
        return Objects.hash(bizId, bizType);
    }
}
