package com.calverex.smart.scene.model.device;

import java.io.Serializable;

/**
 * A value data point's range as its dpProperty JSON gives it (min, max, scale, step, unit), and
 * the value chosen for an action (currentValueKey: a number, or a colour string for lights).
 */
public class DpValueTypeData implements Serializable {
    private int min;
    private int max;
    private int scale;
    /**
     * 0 until set. Divide or step by it only after checking that it is positive.
     */
    private int step;
    private String unit;
    /**
     * An Object because it holds a number or a colour string; check the runtime type before
     * casting.
     */
    private Object currentValueKey;

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Object getCurrentValueKey() {
        return currentValueKey;
    }

    public void setCurrentValueKey(Object currentValueKey) {
        this.currentValueKey = currentValueKey;
    }
}
