package com.calverex.smart.android.device.bean;

/**
 * A data point of a device that can be linked for multi-control.
 */
public class DeviceDpInfoBean {
    private String dpId;
    private String name;
    /**
     * A String for every data point type.
     */
    private String value;

    public String getDpId() {
        return dpId;
    }

    public void setDpId(String dpId) {
        this.dpId = dpId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
