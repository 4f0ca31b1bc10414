/*
 * Serializable bean for one service entry: a numeric id, text keys for its name and one attribute,
 * two icon strings, a remark and a URL, plus an int attribute flag. Each value is stored and
 * returned as given by its own setter and getter, with no validation or defaulting.
 */
package com.calverex.smart.scene.model.action;

import java.io.Serializable;

public class ServiceInfo implements Serializable {
    private String attributeKey;
    /**
     * A primitive int, so an object that never had it set reports 0, while the String fields
     * report null.
     */
    private int attributeSign;
    private String iconMini;
    private String iconV2;
    /**
     * Also primitive, so an unset id reads as 0 rather than null.
     */
    private long id;
    private String nameKey;
    private String remark;
    private String url;

    public String getAttributeKey() {
        return attributeKey;
    }

    public int getAttributeSign() {
        return attributeSign;
    }

    public String getIconMini() {
        return iconMini;
    }

    public String getIconV2() {
        return iconV2;
    }

    public long getId() {
        return id;
    }

    public String getNameKey() {
        return nameKey;
    }

    public String getRemark() {
        return remark;
    }

    public String getUrl() {
        return url;
    }

    public void setAttributeKey(String attributeKey) {
        this.attributeKey = attributeKey;
    }

    public void setAttributeSign(int attributeSign) {
        this.attributeSign = attributeSign;
    }

    public void setIconMini(String iconMini) {
        this.iconMini = iconMini;
    }

    public void setIconV2(String iconV2) {
        this.iconV2 = iconV2;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNameKey(String nameKey) {
        this.nameKey = nameKey;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
