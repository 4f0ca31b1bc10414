/*
 * Holds one candidate device for group editing as four mutable fields, set one by one through
 * setters with no checks.
 */
package com.calverex.smart.sdk.bean;

/**
 * A device that can join a group, and whether it is in the group.
 */
public class GroupDeviceBean {
    private String devId;
    private String name;
    private String productId;
    private boolean checked;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * checked starts false, so a device counts as outside the group until this is called with
     * true.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
