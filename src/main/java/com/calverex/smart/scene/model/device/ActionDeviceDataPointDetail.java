/*
 * Serializable mutable holder for one settable entry of a device action, with a getter and setter
 * for each field and no validation or derived values. ActionDeviceDataPointList carries a list of
 * these as its dataPoints, and DeviceActionDetailBean reaches them through its advancedFunctions
 * list. Every field starts at its Java default (0, false or null) until a setter runs. The map and
 * object fields are stored and returned as the same references passed in, so a caller who changes
 * the tasks map after setTasks also changes what this object holds.
 */
package com.calverex.smart.scene.model.device;

import java.io.Serializable;
import java.util.Map;

public class ActionDeviceDataPointDetail implements Serializable {
    private int colorType;
    private String mode;
    /**
     * Typed as Object, so callers must check the runtime type before casting; nothing here ties it
     * to valueType.
     */
    private Object defaultValue;
    private String dpCode;
    private String dpProperty;
    /**
     * Kept exactly as given; a null map stays null and getTasks returns null.
     */
    private Map<String, String> tasks;
    private String valueRangeDisplay;
    /**
     * valueRangeJson and valueRangeDisplay are independent strings, and setting one does not
     * update the other.
     */
    private String valueRangeJson;
    private String valueType;
    /**
     * The high and low StepDpProperty references are set separately, and either may be null.
     */
    private StepDpProperty stepHighDpProperty;
    private StepDpProperty stepLowDpProperty;
    private String dpName;
    private int dpId;
    private boolean editable;
    /**
     * id is a long and dpId an int; they are separate fields, and neither is computed from the
     * other.
     */
    private long id;

    public int getColorType() {
        return colorType;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    public String getDpCode() {
        return dpCode;
    }

    public int getDpId() {
        return dpId;
    }

    public String getDpName() {
        return dpName;
    }

    public String getDpProperty() {
        return dpProperty;
    }

    public long getId() {
        return id;
    }

    public String getMode() {
        return mode;
    }

    public StepDpProperty getStepHighDpProperty() {
        return stepHighDpProperty;
    }

    public StepDpProperty getStepLowDpProperty() {
        return stepLowDpProperty;
    }

    public Map<String, String> getTasks() {
        return tasks;
    }

    public String getValueRangeDisplay() {
        return valueRangeDisplay;
    }

    public String getValueRangeJson() {
        return valueRangeJson;
    }

    public String getValueType() {
        return valueType;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setColorType(int colorType) {
        this.colorType = colorType;
    }

    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDpCode(String dpCode) {
        this.dpCode = dpCode;
    }

    public void setDpId(int dpId) {
        this.dpId = dpId;
    }

    public void setDpName(String dpName) {
        this.dpName = dpName;
    }

    public void setDpProperty(String dpProperty) {
        this.dpProperty = dpProperty;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setStepHighDpProperty(StepDpProperty stepHighDpProperty) {
        this.stepHighDpProperty = stepHighDpProperty;
    }

    public void setStepLowDpProperty(StepDpProperty stepLowDpProperty) {
        this.stepLowDpProperty = stepLowDpProperty;
    }

    public void setTasks(Map<String, String> tasks) {
        this.tasks = tasks;
    }

    public void setValueRangeDisplay(String valueRangeDisplay) {
        this.valueRangeDisplay = valueRangeDisplay;
    }

    public void setValueRangeJson(String valueRangeJson) {
        this.valueRangeJson = valueRangeJson;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
