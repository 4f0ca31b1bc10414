/*
 * Holds a period as plain strings only. Nothing here parses loops, start, end or the interval, so
 * formats are whatever the caller supplies, and every field is null until set.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;

/**
 * The period a precondition allows: loops, start and end, time zone and city.
 */
public class PreConditionExpr implements Serializable {
    private String loops;
    private String start;
    private String end;
    private String timeInterval;
    /**
     * A string, so a value taken from PlaceFacadeBean.getCityId has to be converted, for example
     * with String.valueOf.
     */
    private String cityId;
    /**
     * Kept as text. Nothing here turns it into a time zone object, and an unknown id is not
     * rejected.
     */
    private String timeZoneId;
    private String cityName;

    public String getLoops() {
        return loops;
    }

    public void setLoops(String loops) {
        this.loops = loops;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
