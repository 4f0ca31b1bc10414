package com.calverex.smart.scene.model.device;

import java.io.Serializable;

/**
 * The step of a step action (up or down) for one data point.
 */
public class StepDpProperty implements Serializable {
    /**
     * The step size, 0 until set; the direction comes from DeviceStepType, not the sign.
     */
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
