package com.calverex.sdk.sigmesh.bean;

/**
 * One data point of a SIG mesh command: its id, value and type ("bool", "value", "enum", ...).
 */
public class DpCommandBean {
    private String dpId;
    /**
     * The value's Java type is not fixed here, so read it together with dpType.
     */
    private Object dpValue;
    private String dpType;

    public String getDpId() {
        return dpId;
    }

    public void setDpId(String dpId) {
        this.dpId = dpId;
    }

    public Object getDpValue() {
        return dpValue;
    }

    public void setDpValue(Object dpValue) {
        this.dpValue = dpValue;
    }

    public String getDpType() {
        return dpType;
    }

    public void setDpType(String dpType) {
        this.dpType = dpType;
    }
}
