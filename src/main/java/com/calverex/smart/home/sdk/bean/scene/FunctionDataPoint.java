/*
 * Holds one data point's identity, editing flag, default value, and type and range details, with
 * optional high and low step objects of the nested StepDpPropertyBean type. Nothing is validated
 * or derived, so each field is exactly what was set.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;

/**
 * One data point of a function, with its value range and step properties.
 */
public class FunctionDataPoint implements Serializable {
    private String dpName;
    private String dpCode;
    /**
     * Zero until set, which cannot be told apart from a real id of 0.
     */
    private int dpId;
    /**
     * False until set, so a bean built without it reads as not editable.
     */
    private boolean editable;
    /**
     * An untyped Object that stays null until set; callers must check its runtime type before
     * casting.
     */
    private Object defaultValue;
    private String valueType;
    private int colorType;
    private String dpProperty;
    /**
     * A raw string here, while ConditionRespBean holds its valueRangeJson already parsed into a
     * list of lists. Parsing this one is left to the caller.
     */
    private String valueRangeJson;
    private String mode;
    private String valueRangeDisplay;
    /**
     * Either step object may be null, so check before calling getValue.
     */
    private StepDpPropertyBean stepHighDpProperty;
    private StepDpPropertyBean stepLowDpProperty;

    public String getDpName() {
        return dpName;
    }

    public void setDpName(String dpName) {
        this.dpName = dpName;
    }

    public String getDpCode() {
        return dpCode;
    }

    public void setDpCode(String dpCode) {
        this.dpCode = dpCode;
    }

    public int getDpId() {
        return dpId;
    }

    public void setDpId(int dpId) {
        this.dpId = dpId;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public int getColorType() {
        return colorType;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public String getDpProperty() {
        return dpProperty;
    }

    public void setDpProperty(String dpProperty) {
        this.dpProperty = dpProperty;
    }

    public String getValueRangeJson() {
        return valueRangeJson;
    }

    public void setValueRangeJson(String valueRangeJson) {
        this.valueRangeJson = valueRangeJson;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getValueRangeDisplay() {
        return valueRangeDisplay;
    }

    public void setValueRangeDisplay(String valueRangeDisplay) {
        this.valueRangeDisplay = valueRangeDisplay;
    }

    public StepDpPropertyBean getStepHighDpProperty() {
        return stepHighDpProperty;
    }

    public void setStepHighDpProperty(StepDpPropertyBean stepHighDpProperty) {
        this.stepHighDpProperty = stepHighDpProperty;
    }

    public StepDpPropertyBean getStepLowDpProperty() {
        return stepLowDpProperty;
    }

    public void setStepLowDpProperty(StepDpPropertyBean stepLowDpProperty) {
        this.stepLowDpProperty = stepLowDpProperty;
    }

    /**
     * The step of a step data point.
     */
    public static class StepDpPropertyBean implements Serializable {
        private int value;

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
