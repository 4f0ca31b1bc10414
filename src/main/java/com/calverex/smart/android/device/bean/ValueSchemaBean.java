/*
 * A plain holder; its int fields read 0 and unit reads null until set.
 */
package com.calverex.smart.android.device.bean;

/**
 * The property of a "value" data point: its range, step, decimal scale and unit.
 */
public class ValueSchemaBean {
    private String unit;
    /**
     * An int step, so fractional steps cannot be stored directly.
     */
    private int step;
    /**
     * A primitive int, so a missing scale reads as 0.
     */
    private int scale;
    private int max;
    private int min;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }
}
