/*
 * Bundles optional settings that travel with a condition. No field is checked or derived from
 * another; unset strings and maps are null, and numeric fields are zero.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;
import java.util.Map;

/**
 * Extra information of a condition: units, city, delay, percent maps, geofence centre and radius.
 */
public class ConditionExtraInfoBean implements Serializable {
    private String tempUnit;
    private String cityName;
    /**
     * Kept as a string, unlike the long fields timeWindow and maxSeconds, so callers must parse it
     * themselves.
     */
    private String delayTime;
    /**
     * percent and percent1 are separate string-to-string maps, and the class neither relates nor
     * merges them.
     */
    private Map<String, String> percent;
    private Map<String, String> percent1;
    /**
     * A single string, not a list; the class does not split it.
     */
    private String members;
    private long timeWindow;
    private String calType;
    private long maxSeconds;
    /**
     * Keys and values are whatever was set. A missing key reads as null from the map, and
     * assigning that null to a primitive double throws a NullPointerException on unboxing.
     */
    private Map<String, Double> center;
    /**
     * Zero until set, which a reader cannot tell apart from an explicit radius of zero.
     */
    private int radius;
    private String geotitle;
    private String windSpeedUnit;
    /**
     * Stored beside tempUnit; the class does no conversion between the two.
     */
    private String originTempUnit;
    /**
     * Zero until set; the class applies no scaling itself.
     */
    private int dpScale;

    public String getTempUnit() {
        return tempUnit;
    }

    public void setTempUnit(String tempUnit) {
        this.tempUnit = tempUnit;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public Map<String, String> getPercent() {
        return percent;
    }

    public void setPercent(Map<String, String> percent) {
        this.percent = percent;
    }

    public Map<String, String> getPercent1() {
        return percent1;
    }

    public void setPercent1(Map<String, String> percent1) {
        this.percent1 = percent1;
    }

    public String getMembers() {
        return members;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public long getTimeWindow() {
        return timeWindow;
    }

    public void setTimeWindow(long timeWindow) {
        this.timeWindow = timeWindow;
    }

    public String getCalType() {
        return calType;
    }

    public void setCalType(String calType) {
        this.calType = calType;
    }

    public long getMaxSeconds() {
        return maxSeconds;
    }

    public void setMaxSeconds(long maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    public Map<String, Double> getCenter() {
        return center;
    }

    public void setCenter(Map<String, Double> center) {
        this.center = center;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public String getGeotitle() {
        return geotitle;
    }

    public void setGeotitle(String geotitle) {
        this.geotitle = geotitle;
    }

    public String getWindSpeedUnit() {
        return windSpeedUnit;
    }

    public void setWindSpeedUnit(String windSpeedUnit) {
        this.windSpeedUnit = windSpeedUnit;
    }

    public String getOriginTempUnit() {
        return originTempUnit;
    }

    public void setOriginTempUnit(String originTempUnit) {
        this.originTempUnit = originTempUnit;
    }

    public int getDpScale() {
        return dpScale;
    }

    public void setDpScale(int dpScale) {
        this.dpScale = dpScale;
    }
}
