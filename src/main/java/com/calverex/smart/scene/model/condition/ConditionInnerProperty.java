/*
 * Serializable bean describing a condition's inner property: numeric bounds and stepping (min,
 * max, step, scale), a list of range strings, a unit and type, time-related strings, and a map of
 * nested StructPropertyMetadata keyed by string. Setters store values as given; nothing here
 * relates min, max, step or scale to one another.
 */
package com.calverex.smart.scene.model.condition;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ConditionInnerProperty implements Serializable {
    private String data;
    private String loops;
    /**
     * max, min, scale and step are primitive ints, so unset ones read as 0 and a missing bound
     * cannot be told from a zero bound.
     */
    private int max;
    private int min;
    /**
     * The setter keeps the caller's map reference and the getter returns it, so edits through
     * either side are shared.
     */
    private Map<String, StructPropertyMetadata> properties;
    /**
     * Kept by reference like properties, and null until set.
     */
    private List<String> range;
    private int scale;
    private int step;
    private String time;
    private String timezoneId;
    private String type;
    private String unit;

    public String getData() {
        return data;
    }

    public String getLoops() {
        return loops;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public Map<String, StructPropertyMetadata> getProperties() {
        return properties;
    }

    public List<String> getRange() {
        return range;
    }

    public int getScale() {
        return scale;
    }

    public int getStep() {
        return step;
    }

    public String getTime() {
        return time;
    }

    public String getTimezoneId() {
        return timezoneId;
    }

    public String getType() {
        return type;
    }

    public String getUnit() {
        return unit;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setLoops(String loops) {
        this.loops = loops;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setProperties(Map<String, StructPropertyMetadata> properties) {
        this.properties = properties;
    }

    public void setRange(List<String> range) {
        this.range = range;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
