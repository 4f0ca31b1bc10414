/*
 * Holds one place's area, province, city name, numeric cityId and pinyin spelling as plain values.
 * Nothing is looked up or checked.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;

/**
 * A city for weather conditions.
 */
public class PlaceFacadeBean implements Serializable {
    private String area;
    private String province;
    private String city;
    /**
     * A long here, while PreConditionExpr keeps its cityId as a string, so moving a value between
     * them needs a conversion.
     */
    private long cityId;
    private String pinyin;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
