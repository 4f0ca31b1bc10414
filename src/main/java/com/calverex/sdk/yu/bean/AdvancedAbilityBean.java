/*
 * Mutable holder tying one device id to an ability code and its value, filled either by setters
 * after the no-argument constructor or all at once by the three-argument one.
 */
package com.calverex.sdk.yu.bean;

public class AdvancedAbilityBean {
    private String devId;
    private String code;
    private String value;

    /**
     * Leaves all three fields null until the setters run.
     */
    public AdvancedAbilityBean(){}
    public String getCode() {
        return code;
    }

    public String getDevId() {
        return devId;
    }

    public String getValue() {
        return value;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public AdvancedAbilityBean(String devId, String code, String value) {
        this.devId = devId;
        this.code = code;
        this.value = value;
    }
}
