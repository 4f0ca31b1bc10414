/*
 * Holds a time-window precondition's settings as strings and converts them to and from a flat
 * string map. createFromMap fills each missing key with the same default the field starts with, or
 * null for the loop and region fields. transferToMap writes six keys unconditionally and the rest
 * only when non-null, so defaults survive a round trip.
 */
package com.calverex.smart.scene.model.edit;

import com.calverex.smart.scene.model.constant.RepeatType;
import com.calverex.smart.scene.model.constant.TimeInterval;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class PreConditionExpr implements Serializable {

    /**
     * Initial values match what createFromMap uses for absent keys: the whole day from 00:00 to
     * 23:59, and the JVM's default time zone read when the object is created.
     */
    private String start = "00:00";
    private String end = "23:59";
    private String timeInterval = TimeInterval.TIME_INTERVAL_ALL_DAY.getValue();
    private String cityId = "";
    private String timeZoneId = TimeZone.getDefault().getID();
    private String loops;
    private String cityName = "";
    private String dayLoops;
    private String regionCode;
    private String monthLoops;
    private String repeatType = RepeatType.MODE_EVERYDAY.getType();

    /**
     * Returns null rather than a default object for a null or empty map, so callers must handle
     * null. A map holding only start 08:00 yields start 08:00, end 23:59, the default time zone,
     * and null loops, dayLoops, monthLoops and regionCode.
     */
    public static PreConditionExpr createFromMap(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return null;
        }
        PreConditionExpr expr = new PreConditionExpr();
        // Each key is looked up twice; a key present with a null value is treated the same as an
        // absent one.
        expr.setCityId(map.get("cityId") == null ? "" : map.get("cityId"));
        expr.setCityName(map.get("cityName") != null ? map.get("cityName") : "");
        expr.setTimeZoneId(map.get("timeZoneId") == null ? TimeZone.getDefault().getID() : map.get("timeZoneId"));
        expr.setTimeInterval(map.get("timeInterval") == null ? TimeInterval.TIME_INTERVAL_ALL_DAY.getValue() : map.get("timeInterval"));
        expr.setStart(map.get("start") == null ? "00:00" : map.get("start"));
        expr.setEnd(map.get("end") == null ? "23:59" : map.get("end"));
        expr.setRepeatType(map.get("repeatType") == null ? RepeatType.MODE_EVERYDAY.getType() : map.get("repeatType"));
        // These four have no default, so absent keys leave them null.
        expr.setLoops(map.get("loops"));
        expr.setMonthLoops(map.get("monthLoops"));
        expr.setDayLoops(map.get("dayLoops"));
        expr.setRegionCode(map.get("regionCode"));
        return expr;
    }

    /**
     *
     * @param expr - 转换的对象
     * @return map
     */
    public static Map<String, String> transferToMap(PreConditionExpr expr) {
        // A null expression gives an empty mutable map rather than null.
        Map<String, String> map = new HashMap<>();
        if (expr != null) {
            // These six keys are written even when their values are null, since HashMap accepts
            // null values.
            map.put("cityId", expr.getCityId());
            map.put("cityName", expr.getCityName());
            map.put("timeZoneId", expr.getTimeZoneId());
            map.put("timeInterval", expr.getTimeInterval());
            map.put("start", expr.getStart());
            map.put("end", expr.getEnd());
            // Optional keys are left out when null; repeatType can only be null here if it was set
            // to null explicitly, as it starts with a default.
            if (expr.getLoops() != null) {
                map.put("loops", expr.getLoops());
            }
            if (expr.getRepeatType() != null) {
                map.put("repeatType", expr.getRepeatType());
            }
            if (expr.getMonthLoops() != null) {
                map.put("monthLoops", expr.getMonthLoops());
            }
            if (expr.getDayLoops() != null) {
                map.put("dayLoops", expr.getDayLoops());
            }

            if (expr.getRegionCode() != null) {
                map.put("regionCode", expr.getRegionCode());
            }
        }
        return map;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getDayLoops() {
        return dayLoops;
    }

    public String getEnd() {
        return end;
    }

    public String getLoops() {
        return loops;
    }

    public String getMonthLoops() {
        return monthLoops;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public String getStart() {
        return start;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setDayLoops(String dayLoops) {
        this.dayLoops = dayLoops;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setLoops(String loops) {
        this.loops = loops;
    }

    public void setMonthLoops(String monthLoops) {
        this.monthLoops = monthLoops;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }



    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }
}
