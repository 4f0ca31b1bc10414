/*
 * Stands in for a Matter device on which every operation does nothing. Each void method returns at
 * once without touching a device or calling the callback or listener it is given, and each boolean
 * query returns false. Code holding this object gets false from every status check and never hears
 * back from any request it makes.
 */
package com.calverex.sdk.matterlib;

import com.calverex.smart.android.device.api.IGetDataPointStatCallback;
import com.calverex.smart.android.device.api.IPropertyCallback;
import com.calverex.smart.android.device.enums.DataPointTypeEnum;
import com.calverex.smart.android.device.enums.ThingSmartThingMessageType;
import com.calverex.smart.home.sdk.api.IWarningMsgListener;
import com.calverex.smart.home.sdk.callback.IThingDeviceUpgradeStatusCallback;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IDeviceListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingLinkDeviceListener;
import com.calverex.smart.sdk.api.IThingMatterDevice;
import com.calverex.smart.sdk.api.WifiSignalListener;
import com.calverex.smart.sdk.bean.IsSupportOffLineBean;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;
import com.calverex.smart.sdk.enums.ThingDevicePublishModeEnum;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NoOpMatterDevice implements IThingMatterDevice {

    /**
     * Listeners passed here are not stored, so no event ever reaches them, and the unregister
     * methods have nothing to remove.
     */
    @Override
    public void registerDeviceListener(IDeviceListener deviceListener) {

    }

    @Override
    public void registerDevListener(IDevListener DevListener) {

    }

    @Override
    public void registerUpgradeStatusListener(IThingDeviceUpgradeStatusCallback upgradeStatusListener) {

    }

    @Override
    public void unRegisterThingLinkMessageListener() {

    }

    @Override
    public void registerThingLinkMessageListener(IThingLinkDeviceListener linkDeviceListener) {

    }

    @Override
    public void unRegisterDevListener() {

    }

    /**
     * Holds no resources, so destroying it changes nothing and the object can still be called
     * afterwards.
     */
    @Override
    public void onDestroy() {

    }

    /**
     * Returns false regardless of any state, as do the four status queries that follow.
     */
    @Override
    public boolean isThingMatter() {
        return false;
    }

    @Override
    public boolean isMqttConnect() {
        return false;
    }

    @Override
    public boolean isMatterOnline() {
        return false;
    }

    @Override
    public boolean isSubscribe() {
        return false;
    }

    @Override
    public boolean checkPipelineAvailable() {
        return false;
    }

    /**
     * The callback is dropped, so a caller waiting on it never receives a property map.
     */
    @Override
    public void getDeviceProperty(IPropertyCallback<Map> callback) {

    }

    @Override
    public void queryData(String dps, IResultCallback callback) {

    }

    @Override
    public void getDp(String dpCodes, IResultCallback callback) {

    }

    /**
     * Neither reset nor removal reaches any device, and neither callback reports success or
     * failure.
     */
    @Override
    public void resetFactory(IResultCallback callback) {

    }

    @Override
    public void removeDevice(IResultCallback callback) {

    }

    @Override
    public void renameDevice(String name, IResultCallback callback) {

    }

    @Override
    public void updateIcon(File file, IResultCallback callback) {

    }

    @Override
    public void registerWarnMessageListener(IWarningMsgListener warningMsgListener) {

    }

    @Override
    public void recordPublishDpEvent(DPEventSrcEnum source, String logMessage) {

    }

    @Override
    public void setOfflineReminderStatus(String eventCode, boolean isOpen, IResultCallback callback) {

    }

    /**
     * The command map is discarded without being sent, and the callback is not invoked.
     */
    @Override
    public void publishCommands(Map<String, Object> commands, IResultCallback callback) {

    }

    @Override
    public void requestWifiSignal(WifiSignalListener callback) {

    }

    @Override
    public void infraredPublishDps(String dps, String infraredId, String timerId, IResultCallback callback) {

    }

    @Override
    public void getDataPointStat(DataPointTypeEnum dataPointTypeEnum, long timeStart, int dayNums, String dpId, IGetDataPointStatCallback callback) {

    }

    /**
     * None of the publishDps overloads send the data-point string or call back, whatever publish
     * mode or extra value is given.
     */
    @Override
    public void publishDps(String dps, IResultCallback callback) {

    }

    @Override
    public void saveDeviceProperty(String dpCodes, String dpValues, IResultCallback callback) {

    }

    @Override
    public void publishDps(String dps, ThingDevicePublishModeEnum publishMode, IResultCallback callback) {

    }

    @Override
    public void publishDps(String dps, String extra, IResultCallback callback) {

    }

    @Override
    public void getInitiativeQueryDpsInfoWithDpsArray(List<Integer> dps, IResultCallback callback) {

    }

    /**
     * Offline-reminder lookups never answer, so callers get neither a reminder status nor a
     * support result.
     */
    @Override
    public void getOfflineReminderStatus(String eventCode, IThingResultCallback<Boolean> callback) {

    }

    @Override
    public void getOfflineReminderSupportStatus(String eventCode, IThingResultCallback<IsSupportOffLineBean> callback) {

    }

    @Override
    public void publishThingMessageWithType(ThingSmartThingMessageType messageType, Object messageBody, IResultCallback callback) {

    }

    /**
     * The requested data point ids are neither fetched nor reported, and the callback is never
     * called.
     */
    @Override
    public void getDpList(List<String> dpId, IResultCallback callback) {

    }
}
