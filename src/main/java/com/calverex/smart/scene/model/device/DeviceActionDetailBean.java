/*
 * Mutable model for one function line in a device's scene action. It holds the function id, name
 * and type, the current value, the owning entity id and the DeviceActionData entries that can be
 * set. The seven-argument constructor calls the ten-argument one, which calls the twelve-argument
 * one. Along the way it passes null for the parts it lacks, and COMMON_DEVICE as the device type.
 * The first two constructors set fields directly instead. isLightAdvancedAbilityAction is the only
 * derived value. The hasEdit and hasChoose flags start false and change only through their
 * setters.
 */
package com.calverex.smart.scene.model.device;

import com.calverex.smart.scene.model.constant.DeviceType;

import java.util.List;

public class DeviceActionDetailBean {
    Long functionId;
    String functionName;
    int functionType;
    Object currentValue;
    String entityId;
    List<DeviceActionData> deviceActionDataList;
    String scenarioLibType;
    String appletCode;
    /**
     * -1 means no position; the first constructor leaves it there, and every other constructor
     * overwrites it with the index passed in.
     */
    int itemIndex = -1;
    List<ActionDeviceDataPointList> advancedFunctions;
    /**
     * No constructor sets jumpUrl; only setJumpUrl does.
     */
    String jumpUrl;
    String deviceId;
    DeviceType deviceType;
    boolean hasEdit = false; // 是否已经点击编辑
    boolean hasChoose = false; // 是否被动选中过

    /**
     * Leaves currentValue, deviceActionDataList, deviceId, deviceType and the other optional
     * fields null. The chained constructors instead default deviceType to COMMON_DEVICE.
     */
    public DeviceActionDetailBean(Long functionId, String functionName, int functionType, String entityId) {
        this.functionId = functionId;
        this.functionName = functionName;
        this.functionType = functionType;
        this.entityId = entityId;
    }

    public DeviceActionDetailBean(int index, Long functionId, String functionName, int functionType, String entityId) {
        this.itemIndex = index;
        this.functionId = functionId;
        this.functionName = functionName;
        this.functionType = functionType;
        this.entityId = entityId;
    }

    public DeviceActionDetailBean(int itemIndex, Long functionId, String functionName, int functionType, Object currentValue, String entityId, List<DeviceActionData> deviceActionDataList) {
        // Passes null for scenarioLibType, appletCode and advancedFunctions, so a bean built here
        // returns false from isLightAdvancedAbilityAction until those fields are set.
        this(itemIndex, functionId, functionName, functionType, currentValue, entityId, deviceActionDataList, null, null, null);
    }

    public DeviceActionDetailBean(int itemIndex, Long functionId, String functionName, int functionType, Object currentValue, String entityId, List<DeviceActionData> deviceActionDataList, String scenarioLibType, String appletCode, List<ActionDeviceDataPointList> advancedFunctions) {
        // deviceId becomes null and deviceType becomes DeviceType.COMMON_DEVICE.
        this(itemIndex, functionId, functionName, functionType, currentValue, entityId, deviceActionDataList, scenarioLibType, appletCode, advancedFunctions, null, DeviceType.COMMON_DEVICE);
    }

    /**
     * The seven- and ten-argument constructors both end here. All arguments are stored by
     * reference with no null checks.
     */
    public DeviceActionDetailBean(int itemIndex, Long functionId, String functionName, int functionType, Object currentValue, String entityId, List<DeviceActionData> deviceActionDataList, String scenarioLibType, String appletCode, List<ActionDeviceDataPointList> advancedFunctions, String deviceId, DeviceType deviceType) {
        this.itemIndex = itemIndex;
        this.functionId = functionId;
        this.functionName = functionName;
        this.functionType = functionType;
        this.currentValue = currentValue;
        this.entityId = entityId;
        this.deviceActionDataList = deviceActionDataList;
        this.scenarioLibType = scenarioLibType;
        this.appletCode = appletCode;
        this.advancedFunctions = advancedFunctions;
        this.deviceId = deviceId;
        this.deviceType = deviceType;
    }

    public List<ActionDeviceDataPointList> getAdvancedFunctions() {
        return advancedFunctions;
    }

    public String getAppletCode() {
        return appletCode;
    }

    public Object getCurrentValue() {
        return currentValue;
    }

    public List<DeviceActionData> getDeviceActionDataList() {
        return deviceActionDataList;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public String getEntityId() {
        return entityId;
    }

    public Long getFunctionId() {
        return functionId;
    }

    public String getFunctionName() {
        return functionName;
    }

    public int getFunctionType() {
        return functionType;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getScenarioLibType() {
        return scenarioLibType;
    }

    public boolean isHasChoose() {
        return hasChoose;
    }

    public boolean isHasEdit() {
        return hasEdit;
    }

    public boolean isLightAdvancedAbilityAction() {
        // Each field is tested for null before isEmpty, so a null field yields false instead of
        // throwing. Example: scenarioLibType "a", appletCode "b" and a one-element
        // advancedFunctions list give true, while an empty appletCode or an empty list gives
        // false.
        return (scenarioLibType != null && !scenarioLibType.isEmpty()) && (appletCode != null && !appletCode.isEmpty()) && (advancedFunctions != null && !advancedFunctions.isEmpty());
    }

    public void setAdvancedFunctions(List<ActionDeviceDataPointList> advancedFunctions) {
        this.advancedFunctions = advancedFunctions;
    }

    public void setAppletCode(String appletCode) {
        this.appletCode = appletCode;
    }

    public void setCurrentValue(Object currentValue) {
        this.currentValue = currentValue;
    }

    public void setDeviceActionDataList(List<DeviceActionData> deviceActionDataList) {
        this.deviceActionDataList = deviceActionDataList;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setFunctionId(Long functionId) {
        this.functionId = functionId;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setFunctionType(int functionType) {
        this.functionType = functionType;
    }

    public void setHasChoose(boolean hasChoose) {
        this.hasChoose = hasChoose;
    }

    public void setHasEdit(boolean hasEdit) {
        this.hasEdit = hasEdit;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setScenarioLibType(String scenarioLibType) {
        this.scenarioLibType = scenarioLibType;
    }
}
