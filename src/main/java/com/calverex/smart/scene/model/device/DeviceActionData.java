/*
 * Serializable description of one settable value in a device action. It carries the value's name,
 * id and code, an editable flag, its value type, DpEnumTypeData or DpValueTypeData detail, a light
 * type, and high and low step properties. The constructor fills only id, dpName, dpId, the
 * editable flag and both step properties. dpCode, the type fields, lightType, capability, step and
 * type keep their defaults until setters run. Instances are collected into the
 * deviceActionDataList of DeviceActionDetailBean.
 */
package com.calverex.smart.scene.model.device;

import com.calverex.smart.scene.model.constant.DatapointType;
import com.calverex.smart.scene.model.constant.DeviceDpValueType;
import com.calverex.smart.scene.model.constant.LightType;

import java.io.Serializable;

public class DeviceActionData implements Serializable {
    /**
     * Fields with no access modifier are package-private, so other classes in this package can
     * read and write them directly without going through the setters.
     */
    long id;
    String dpName;
    int dpId;
    String dpCode;
    /**
     * A boxed Boolean that may be null; unboxing getEditable() into a boolean throws
     * NullPointerException in that case.
     */
    Boolean isEditable;
    DeviceDpValueType dpValueType;
    /**
     * dpEnumTypeData and dpValueTypeData are separate fields, and nothing here keeps them
     * consistent with dpValueType.
     */
    DpEnumTypeData dpEnumTypeData;
    DpValueTypeData dpValueTypeData;
    DatapointType datapointType;
    LightType lightType;
    private StepDpProperty stepHighDpProperty;
    private StepDpProperty stepLowDpProperty;

    String capability;
    /**
     * Defaults to 0 when setStep is never called.
     */
    private int step;

    private String type;

    /**
     * Example: new DeviceActionData(5L, name, 2, null, null, null) gives id 5, dpId 2, a null
     * editable flag and no step properties, while dpCode stays null.
     */
    public DeviceActionData(long id, String dpName, int dpId, Boolean isEditable, StepDpProperty stepHighDpProperty, StepDpProperty stepLowDpProperty) {
        this.dpName = dpName;
        this.dpId = dpId;
        this.isEditable = isEditable;
        this.stepHighDpProperty = stepHighDpProperty;
        this.stepLowDpProperty = stepLowDpProperty;
        this.id = id;
    }


    public String getCapability() {
        return capability;
    }

    public DatapointType getDatapointType() {
        return datapointType;
    }

    public String getDpCode() {
        return dpCode;
    }

    public DpEnumTypeData getDpEnumTypeData() {
        return dpEnumTypeData;
    }

    public int getDpId() {
        return dpId;
    }

    public String getDpName() {
        return dpName;
    }

    public DeviceDpValueType getDpValueType() {
        return dpValueType;
    }

    public DpValueTypeData getDpValueTypeData() {
        return dpValueTypeData;
    }

    public Boolean getEditable() {
        return isEditable;
    }

    public long getId() {
        return id;
    }

    public LightType getLightType() {
        return lightType;
    }

    public int getStep() {
        return step;
    }

    public StepDpProperty getStepHighDpProperty() {
        return stepHighDpProperty;
    }

    public StepDpProperty getStepLowDpProperty() {
        return stepLowDpProperty;
    }

    public String getType() {
        return type;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public void setDatapointType(DatapointType datapointType) {
        this.datapointType = datapointType;
    }

    public void setDpCode(String dpCode) {
        this.dpCode = dpCode;
    }

    public void setDpEnumTypeData(DpEnumTypeData dpEnumTypeData) {
        this.dpEnumTypeData = dpEnumTypeData;
    }

    public void setDpId(int dpId) {
        this.dpId = dpId;
    }

    public void setDpName(String dpName) {
        this.dpName = dpName;
    }

    public void setDpValueType(DeviceDpValueType dpValueType) {
        this.dpValueType = dpValueType;
    }

    public void setDpValueTypeData(DpValueTypeData dpValueTypeData) {
        this.dpValueTypeData = dpValueTypeData;
    }

    public void setEditable(Boolean editable) {
        isEditable = editable;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLightType(LightType lightType) {
        this.lightType = lightType;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setStepHighDpProperty(StepDpProperty stepHighDpProperty) {
        this.stepHighDpProperty = stepHighDpProperty;
    }

    public void setStepLowDpProperty(StepDpProperty stepLowDpProperty) {
        this.stepLowDpProperty = stepLowDpProperty;
    }

    public void setType(String type) {
        this.type = type;
    }
}
