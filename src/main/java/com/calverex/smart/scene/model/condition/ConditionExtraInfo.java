/*
 * Converts a condition's extraInfo between a loose Map<String, Object> and typed fields.
 * createFromMap reads each of 41 known keys, keeping a value only when it is non-null and, for
 * most keys, of the expected type; transferToMap writes every field back under the same key. The
 * two are not exact inverses: transferToMap emits all 41 keys, with null for unset object fields
 * and 0 for unset primitives. Map and list values pass by reference both ways, so an object and
 * the maps it came from or went to share them.
 */
package com.calverex.smart.scene.model.condition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 添加条件及编辑条件的extraInfo数据对象解析
 *
 */
public class ConditionExtraInfo implements Serializable {

    /**
     * Most fields are Strings or maps and lists that stay null until createFromMap finds a usable
     * value; the four primitive numbers (dpScale, maxSeconds, radius, timeWindow) start at 0
     * instead.
     */
    private String abilityCode;
    private String bizId;
    private String calType;
    /**
     * Declared with Double values, but createFromMap assigns any Map it finds, so entries hold
     * whatever types the source carried; a caller reading an entry as Double gets a
     * ClassCastException if it held, for example, an Integer.
     */
    private Map<String, Double> center;
    private String cityId;
    private String cityName;
    private Map<String, Integer> convertTemp;
    private String dayLoops;
    private String delayTime;
    private int dpScale;
    private String geotitle;
    private String jumpType;
    private String jumpUrl;
    private Map<String, Object> kelvin;
    private Map<String, Object> kelvinV2;
    private String lanCode;
    private String loops;
    private long maxSeconds;
    private String members;
    private String moduleName;
    private String monthLoops;
    private String originTempUnit;
    private String path;
    private Map<String, String> percent;
    private Map<String, String> percent1;
    private Map<String, Object> percent1V2;
    private Map<String, Object> percentV2;
    private String priceType;
    private int radius;
    private Map<String, Object> rangeConvertTemp;
    private String realDpId;
    private String regionCode;
    private String repeatType;
    /**
     * Boxed, so it has three states: null when the key was absent, null or not a Boolean, and
     * otherwise true or false; unboxing it while null throws NullPointerException.
     */
    private Boolean shouldReverse;
    /**
     * Filled by createFromMap only from a Long value; an Integer such as 7 fails the instanceof
     * test and leaves it null.
     */
    private Long standardAbility;
    private List<Object> subTitleCodes;
    private String tempUnit;
    private long timeWindow;
    private String timeZoneId;
    private String uniqueCode;
    private String windSpeedUnit;

    /**
     * Builds an object by checking each known key in turn. Keys outside that set are ignored, a
     * key that is absent or maps to null leaves its field at the default, and a String, Boolean,
     * Long, Map or List value of the wrong type is skipped without error. Returns null, not an
     * empty object, for a null or empty map, so callers must null-check the result.
     */
    public static ConditionExtraInfo createFromMap(Map<String, Object> map) {
        // An empty map also returns null, so createFromMap(transferToMap(null)) yields null:
        // transferToMap turns null into an empty map, and this check turns it back.
        if (map == null || map.isEmpty()) {
            return null;
        }
        ConditionExtraInfo info = new ConditionExtraInfo();
        // The casts for dpScale and radius take only their exact boxed type, and those for
        // timeWindow and maxSeconds any Number; with no instanceof check, a value of another type,
        // such as a Double under radius, throws ClassCastException and stops the whole parse.
        if (map.containsKey("dpScale")) {
            Object object = map.get("dpScale");
            if (object != null) {
                info.setDpScale((int)object);
            }
        }
        if (map.containsKey("timeWindow")) {
            Object object = map.get("timeWindow");
            if (object != null) {
                // longValue narrows any Number, so a Double 2.9 is stored as 2 and the fraction is
                // dropped.
                info.setTimeWindow(((Number)object).longValue());
            }
        }
        if (map.containsKey("cityName")) {
            Object object = map.get("cityName");
            // A non-String such as the Integer 12 fails instanceof and leaves cityName null; every
            // String key below follows the same pattern.
            if (object != null && object instanceof String) {
                info.setCityName((String)object);
            }
        }
        if (map.containsKey("tempUnit")) {
            Object object = map.get("tempUnit");
            if (object != null && object instanceof String) {
                info.setTempUnit((String)object);
            }
        }
        if (map.containsKey("maxSeconds")) {
            Object object = map.get("maxSeconds");
            if (object != null) {
                // As with timeWindow, the value is narrowed with longValue, so 90.5 becomes 90.
                info.setMaxSeconds(((Number)object).longValue());
            }
        }
        if (map.containsKey("radius")) {
            Object object = map.get("radius");
            if (object != null) {
                info.setRadius((int)object);
            }
        }
        if (map.containsKey("center")) {
            Object object = map.get("center");
            if (object != null && object instanceof Map) {
                // The raw cast keeps the source map itself, not a copy, so later changes to that
                // map show through getCenter; the same holds for every Map and List key below.
                info.setCenter((Map)object);
            }
        }
        if (map.containsKey("geotitle")) {
            Object object = map.get("geotitle");
            if (object != null && object instanceof String) {
                info.setGeotitle((String)object);
            }
        }
        if (map.containsKey("delayTime")) {
            Object object = map.get("delayTime");
            if (object != null && object instanceof String) {
                info.setDelayTime((String)object);
            }
        }
        if (map.containsKey("members")) {
            Object object = map.get("members");
            if (object != null && object instanceof String) {
                info.setMembers((String)object);
            }
        }
        if (map.containsKey("calType")) {
            Object object = map.get("calType");
            if (object != null && object instanceof String) {
                info.setCalType((String)object);
            }
        }
        if (map.containsKey("windSpeedUnit")) {
            Object object = map.get("windSpeedUnit");
            if (object != null && object instanceof String) {
                info.setWindSpeedUnit((String)object);
            }
        }
        if (map.containsKey("originTempUnit")) {
            Object object = map.get("originTempUnit");
            if (object != null && object instanceof String) {
                info.setOriginTempUnit((String)object);
            }
        }
        if (map.containsKey("percent")) {
            Object object = map.get("percent");
            if (object != null && object instanceof Map) {
                // Only the container is tested; percent is declared with String values, yet a map
                // of numbers is accepted here unchanged.
                info.setPercent((Map)object);
            }
        }
        if (map.containsKey("percent1")) {
            Object object = map.get("percent1");
            if (object != null && object instanceof Map) {
                info.setPercent1((Map)object);
            }
        }
        if (map.containsKey("kelvin")) {
            Object object = map.get("kelvin");
            if (object != null && object instanceof Map) {
                info.setKelvin((Map)object);
            }
        }
        if (map.containsKey("convertTemp")) {
            Object object = map.get("convertTemp");
            if (object != null && object instanceof Map) {
                info.setConvertTemp((Map)object);
            }
        }
        if (map.containsKey("jumpType")) {
            Object object = map.get("jumpType");
            if (object != null && object instanceof String) {
                info.setJumpType((String)object);
            }
        }
        if (map.containsKey("jumpUrl")) {
            Object object = map.get("jumpUrl");
            if (object != null && object instanceof String) {
                info.setJumpUrl((String)object);
            }
        }
        if (map.containsKey("bizId")) {
            Object object = map.get("bizId");
            if (object != null && object instanceof String) {
                info.setBizId((String)object);
            }
        }
        if (map.containsKey("moduleName")) {
            Object object = map.get("moduleName");
            if (object != null && object instanceof String) {
                info.setModuleName((String)object);
            }
        }
        if (map.containsKey("subTitleCodes")) {
            Object object = map.get("subTitleCodes");
            if (object != null && object instanceof List) {
                // Any List is accepted with unchecked elements; a Set or an array value fails
                // instanceof List and is dropped.
                info.setSubTitleCodes((List)object);
            }
        }
        if (map.containsKey("uniqueCode")) {
            Object object = map.get("uniqueCode");
            if (object != null && object instanceof String) {
                info.setUniqueCode((String)object);
            }
        }
        if (map.containsKey("lanCode")) {
            Object object = map.get("lanCode");
            if (object != null && object instanceof String) {
                info.setLanCode((String)object);
            }
        }
        if (map.containsKey("realDpId")) {
            Object object = map.get("realDpId");
            if (object != null && object instanceof String) {
                info.setRealDpId((String)object);
            }
        }
        if (map.containsKey("shouldReverse")) {
            Object object = map.get("shouldReverse");
            // Only a Boolean passes, so the string "true" is skipped and shouldReverse stays null.
            if (object != null && object instanceof Boolean) {
                info.setShouldReverse((Boolean)object);
            }
        }
        if (map.containsKey("priceType")) {
            Object object = map.get("priceType");
            if (object != null && object instanceof String) {
                info.setPriceType((String)object);
            }
        }
        if (map.containsKey("abilityCode")) {
            Object object = map.get("abilityCode");
            if (object != null && object instanceof String) {
                info.setAbilityCode((String)object);
            }
        }
        if (map.containsKey("repeatType")) {
            Object object = map.get("repeatType");
            if (object != null && object instanceof String) {
                info.setRepeatType((String)object);
            }
        }
        if (map.containsKey("timeZoneId")) {
            Object object = map.get("timeZoneId");
            if (object != null && object instanceof String) {
                info.setTimeZoneId((String)object);
            }
        }
        if (map.containsKey("regionCode")) {
            Object object = map.get("regionCode");
            if (object != null && object instanceof String) {
                info.setRegionCode((String)object);
            }
        }
        if (map.containsKey("loops")) {
            Object object = map.get("loops");
            if (object != null && object instanceof String) {
                info.setLoops((String)object);
            }
        }
        if (map.containsKey("dayLoops")) {
            Object object = map.get("dayLoops");
            if (object != null && object instanceof String) {
                info.setDayLoops((String)object);
            }
        }
        if (map.containsKey("monthLoops")) {
            Object object = map.get("monthLoops");
            if (object != null && object instanceof String) {
                info.setMonthLoops((String)object);
            }
        }
        if (map.containsKey("cityId")) {
            Object object = map.get("cityId");
            if (object != null && object instanceof String) {
                info.setCityId((String)object);
            }
        }
        if (map.containsKey("standardAbility")) {
            Object object = map.get("standardAbility");
            // Unlike timeWindow and maxSeconds, this key converts no other Number: Integer or
            // Double values are skipped.
            if (object != null && object instanceof Long) {
                info.setStandardAbility((Long)object);
            }
        }
        if (map.containsKey("rangeConvertTemp")) {
            Object object = map.get("rangeConvertTemp");
            if (object != null && object instanceof Map) {
                info.setRangeConvertTemp((Map)object);
            }
        }
        if (map.containsKey("path")) {
            Object object = map.get("path");
            if (object != null && object instanceof String) {
                info.setPath((String)object);
            }
        }
        if (map.containsKey("kelvinV2")) {
            Object object = map.get("kelvinV2");
            if (object != null && object instanceof Map) {
                info.setKelvinV2((Map)object);
            }
        }
        if (map.containsKey("percentV2")) {
            Object object = map.get("percentV2");
            if (object != null && object instanceof Map) {
                info.setPercentV2((Map)object);
            }
        }
        if (map.containsKey("percent1V2")) {
            Object object = map.get("percent1V2");
            if (object != null && object instanceof Map) {
                info.setPercent1V2((Map)object);
            }
        }

        // The object is returned even when no key matched, in which case every field keeps its
        // default.
        return info;
    }

    /**
     * Writes all 41 fields into a fresh HashMap under the keys createFromMap reads, without
     * skipping unset ones: null object fields go in as null values and unset primitives as 0. A
     * null input gives an empty map rather than null. Maps and lists go in by reference, so
     * editing them through the result also changes info.
     */
    public static Map<String, Object> transferToMap(ConditionExtraInfo info) {
        Map<String, Object> result = new HashMap<>();
        if (info == null) {
            return result;
        }
        // Ints box to Integer and longs to Long, which createFromMap's casts accept, so numbers
        // survive a round trip: radius 500 goes out as Integer 500 and comes back as 500.
        result.put("dpScale", info.dpScale);

        result.put("timeWindow", info.timeWindow);

        result.put("cityName", info.cityName);

        result.put("tempUnit", info.tempUnit);

        // An unset maxSeconds is written as 0, so the result cannot show whether the source held 0
        // or nothing.
        result.put("maxSeconds", info.maxSeconds);

        result.put("radius", info.radius);

        result.put("center", info.center);

        result.put("geotitle", info.geotitle);

        result.put("delayTime", info.delayTime);

        result.put("members", info.members);

        result.put("calType", info.calType);

        result.put("windSpeedUnit", info.windSpeedUnit);

        result.put("originTempUnit", info.originTempUnit);

        result.put("percent", info.percent);

        result.put("percent1", info.percent1);

        result.put("kelvin", info.kelvin);

        result.put("convertTemp", info.convertTemp);

        result.put("jumpType", info.jumpType);

        result.put("jumpUrl", info.jumpUrl);

        result.put("bizId", info.bizId);

        result.put("moduleName", info.moduleName);

        result.put("subTitleCodes", info.subTitleCodes);

        result.put("uniqueCode", info.uniqueCode);

        result.put("lanCode", info.lanCode);

        result.put("realDpId", info.realDpId);

        // shouldReverse and standardAbility are boxed, so an unset value goes in as null rather
        // than false or 0, and createFromMap skips it on the way back.
        result.put("shouldReverse", info.shouldReverse);

        result.put("priceType", info.priceType);

        result.put("abilityCode", info.abilityCode);

        result.put("repeatType", info.repeatType);

        result.put("timeZoneId", info.timeZoneId);

        result.put("regionCode", info.regionCode);

        result.put("loops", info.loops);

        result.put("dayLoops", info.dayLoops);

        result.put("monthLoops", info.monthLoops);

        result.put("cityId", info.cityId);

        result.put("standardAbility", info.standardAbility);

        result.put("rangeConvertTemp", info.rangeConvertTemp);

        result.put("path", info.path);

        result.put("kelvinV2", info.kelvinV2);

        result.put("percentV2", info.percentV2);

        result.put("percent1V2", info.percent1V2);

        // Every one of the 41 keys is present, so containsKey is true for all of them; test the
        // value for null to detect unset fields.
        return result;
    }

    public String getAbilityCode() {
        return abilityCode;
    }

    public String getBizId() {
        return bizId;
    }

    public String getCalType() {
        return calType;
    }

    /**
     * Returns the stored map itself, possibly the one passed into createFromMap, or null if none
     * was set.
     */
    public Map<String, Double> getCenter() {
        return center;
    }

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public Map<String, Integer> getConvertTemp() {
        return convertTemp;
    }

    public String getDayLoops() {
        return dayLoops;
    }

    public String getDelayTime() {
        return delayTime;
    }

    /**
     * Returns 0 both when dpScale was absent and when it was 0.
     */
    public int getDpScale() {
        return dpScale;
    }

    public String getGeotitle() {
        return geotitle;
    }

    public String getJumpType() {
        return jumpType;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public Map<String, Object> getKelvin() {
        return kelvin;
    }

    public Map<String, Object> getKelvinV2() {
        return kelvinV2;
    }

    public String getLanCode() {
        return lanCode;
    }

    public String getLoops() {
        return loops;
    }

    public long getMaxSeconds() {
        return maxSeconds;
    }

    public String getMembers() {
        return members;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getMonthLoops() {
        return monthLoops;
    }

    public String getOriginTempUnit() {
        return originTempUnit;
    }

    public String getPath() {
        return path;
    }

    public Map<String, String> getPercent() {
        return percent;
    }

    public Map<String, String> getPercent1() {
        return percent1;
    }

    public Map<String, Object> getPercent1V2() {
        return percent1V2;
    }

    public Map<String, Object> getPercentV2() {
        return percentV2;
    }

    public String getPriceType() {
        return priceType;
    }

    public int getRadius() {
        return radius;
    }

    public Map<String, Object> getRangeConvertTemp() {
        return rangeConvertTemp;
    }

    public String getRealDpId() {
        return realDpId;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getRepeatType() {
        return repeatType;
    }

    /**
     * May return null, so check it before assigning to a boolean.
     */
    public Boolean getShouldReverse() {
        return shouldReverse;
    }

    public Long getStandardAbility() {
        return standardAbility;
    }

    /**
     * Element types are unchecked; the list holds whatever the source carried.
     */
    public List<Object> getSubTitleCodes() {
        return subTitleCodes;
    }

    public String getTempUnit() {
        return tempUnit;
    }

    public long getTimeWindow() {
        return timeWindow;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getWindSpeedUnit() {
        return windSpeedUnit;
    }

    public void setAbilityCode(String abilityCode) {
        this.abilityCode = abilityCode;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public void setCalType(String calType) {
        this.calType = calType;
    }

    public void setCenter(Map<String, Double> center) {
        this.center = center;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setConvertTemp(Map<String, Integer> convertTemp) {
        this.convertTemp = convertTemp;
    }

    public void setDayLoops(String dayLoops) {
        this.dayLoops = dayLoops;
    }

    public void setDelayTime(String delayTime) {
        this.delayTime = delayTime;
    }

    public void setDpScale(int dpScale) {
        this.dpScale = dpScale;
    }

    public void setGeotitle(String geotitle) {
        this.geotitle = geotitle;
    }

    public void setJumpType(String jumpType) {
        this.jumpType = jumpType;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setKelvin(Map<String, Object> kelvin) {
        this.kelvin = kelvin;
    }

    public void setKelvinV2(Map<String, Object> kelvinV2) {
        this.kelvinV2 = kelvinV2;
    }

    public void setLanCode(String lanCode) {
        this.lanCode = lanCode;
    }

    public void setLoops(String loops) {
        this.loops = loops;
    }

    public void setMaxSeconds(long maxSeconds) {
        this.maxSeconds = maxSeconds;
    }

    public void setMembers(String members) {
        this.members = members;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setMonthLoops(String monthLoops) {
        this.monthLoops = monthLoops;
    }

    public void setOriginTempUnit(String originTempUnit) {
        this.originTempUnit = originTempUnit;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPercent(Map<String, String> percent) {
        this.percent = percent;
    }

    public void setPercent1(Map<String, String> percent1) {
        this.percent1 = percent1;
    }

    public void setPercent1V2(Map<String, Object> percent1V2) {
        this.percent1V2 = percent1V2;
    }

    public void setPercentV2(Map<String, Object> percentV2) {
        this.percentV2 = percentV2;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setRangeConvertTemp(Map<String, Object> rangeConvertTemp) {
        this.rangeConvertTemp = rangeConvertTemp;
    }

    public void setRealDpId(String realDpId) {
        this.realDpId = realDpId;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setRepeatType(String repeatType) {
        this.repeatType = repeatType;
    }

    /**
     * Accepts null, which returns the flag to its unset state; transferToMap then writes a null
     * value for it.
     */
    public void setShouldReverse(Boolean shouldReverse) {
        this.shouldReverse = shouldReverse;
    }

    public void setStandardAbility(Long standardAbility) {
        this.standardAbility = standardAbility;
    }

    /**
     * Keeps the caller's list reference; transferToMap later puts that same list into its result.
     */
    public void setSubTitleCodes(List<Object> subTitleCodes) {
        this.subTitleCodes = subTitleCodes;
    }

    public void setTempUnit(String tempUnit) {
        this.tempUnit = tempUnit;
    }

    /**
     * Takes a long directly, so a caller with a fractional value must round it; createFromMap
     * instead truncates through longValue.
     */
    public void setTimeWindow(long timeWindow) {
        this.timeWindow = timeWindow;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public void setUniqueCode(String uniqueCode) {
        this.uniqueCode = uniqueCode;
    }

    public void setWindSpeedUnit(String windSpeedUnit) {
        this.windSpeedUnit = windSpeedUnit;
    }
}
