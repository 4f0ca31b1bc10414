/*
 * Stores one city record as five Strings: area, province, city, cityId and pinyin. They are set
 * either through the setters or all at once through the five-argument constructor.
 */
package com.calverex.smart.scene.model.condition;

import java.io.Serializable;

public class LocationCity implements Serializable {

    private String area;
    private String province;
    private String city;
    private String cityId;
    private String pinyin;

    /**
     * Leaves every field null; the setters fill them in afterwards.
     */
    public LocationCity() {
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public String getCityId() {
        return cityId;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getProvince() {
        return province;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * All five arguments are Strings and are taken in the order area, province, city, cityId,
     * pinyin, so swapped arguments still compile without error.
     */
    public LocationCity(String area, String province, String city, String cityId, String
        pinyin) {
        this.area = area;
        this.province = province;
        this.city = city;
        this.cityId = cityId;
        this.pinyin = pinyin;
    }
}
