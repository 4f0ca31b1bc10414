/*
 * Holds one dashboard reading as strings: a code, a display name, the value, its unit and an icon.
 * It has no logic and no defaults, so unset fields read as null.
 */
package com.calverex.smart.home.sdk.bean;

/**
 * One reading on a home's dashboard (e.g. temperature, humidity).
 */
public class DashBoardBean {
    /**
     * The code identifies the reading; name is the text shown for it.
     */
    private String code;
    private String name;
    /**
     * Kept as text, so numeric readings are not parsed here; the unit is kept separately and is
     * not part of the value.
     */
    private String value;
    private String unit;
    private String icon;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
