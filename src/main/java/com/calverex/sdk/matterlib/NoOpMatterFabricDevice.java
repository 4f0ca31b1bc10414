/*
 * Implements the multiple-fabric Matter device interface with no behaviour. Each method here
 * either returns at once without using its arguments or returns a fixed value: an empty string for
 * the QR code and false for each status check. Callbacks and listeners passed in are never stored
 * or invoked, so a caller waiting on a result from this object gets none. The class has no fields,
 * so nothing carries over between calls.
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
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingLinkDeviceListener;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.api.IThingMultipleFabricCallback;
import com.calverex.smart.sdk.api.WifiSignalListener;
import com.calverex.smart.sdk.bean.IsSupportOffLineBean;
import com.calverex.smart.sdk.bean.OperationalFabricInfo;
import com.calverex.smart.sdk.bean.ThingMatterAttributeBasicInfo;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;
import com.calverex.smart.sdk.enums.ThingDevicePublishModeEnum;

import java.io.File;
import java.util.List;
import java.util.Map;

public class NoOpMatterFabricDevice implements IThingMatterMultipleFabricDevice {
    @Override
    public String generateQrCodeStr(MultipleFabricPasscode multipleFabricPasscode) {
        // Returns an empty string whatever passcode is given, so the caller gets no QR content.
        return "";
    }

    @Override
    public void getMultipleFabricPasscodeForceRefresh(IThingDataCallback<MultipleFabricPasscode> callback) {

    }

    @Override
    public void getMultipleFabricPasscode(IThingDataCallback<MultipleFabricPasscode> callback) {

    }

    /**
     * No commissioning window is revoked and no completion is reported.
     */
    @Override
    public void revokeCommissioningCommand(IThingDataCallback<Void> callback) {

    }

    /**
     * The fabric reads that follow deliver nothing, so callers receive no subject list or fabric
     * count.
     */
    @Override
    public void readAccessControlSubjects(IThingDataCallback<List<Long>> callback) {

    }

    @Override
    public void readSupportedFabrics(IThingDataCallback<Integer> callback) {

    }

    @Override
    public void readCommissionedFabrics(IThingDataCallback<Integer> callback) {

    }

    /**
     * No fabric is removed for any id, null included.
     */
    @Override
    public void removeFabric(Integer fabricId, IThingDataCallback<Integer> callback) {

    }

    /**
     * Both enhanced commissioning overloads ignore their arguments and report neither a setup
     * payload nor a result.
     */
    @Override
    public void sendEnhancedCommissioningCommand(MultipleFabricPasscode pin, IThingDataCallback<SetupCodePayload> callback) {

    }

    @Override
    public void readFabrics(IThingDataCallback<List<OperationalFabricInfo>> callback) {

    }

    @Override
    public void sendEnhancedCommissioningCommand(boolean ecmV2Enabled, IThingMultipleFabricCallback callback) {

    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public boolean isThingMatter() {
        // The status checks all answer false: not a Thing Matter device, offline, not connected,
        // not subscribed.
        return false;
    }

    @Override
    public boolean isMatterOnline() {
        return false;
    }

    @Override
    public boolean isMqttConnect() {
        return false;
    }

    @Override
    public boolean isSubscribe() {
        return false;
    }

    @Override
    public void registerUpgradeStatusListener(IThingDeviceUpgradeStatusCallback callback) {

    }

    @Override
    public void getWifiDeviceSsid(IThingDataCallback<String> callback) {

    }

    @Override
    public boolean checkPipelineAvailable() {
        // Reports that no command pipeline is available.
        return false;
    }

    /**
     * Offline reminder support, status and setting are all ignored, and their callbacks get no
     * answer.
     */
    @Override
    public void getOfflineReminderSupportStatus(String devId, IThingResultCallback<IsSupportOffLineBean> callback) {

    }

    @Override
    public void getOfflineReminderStatus(String devId, IThingResultCallback<Boolean> callback) {

    }

    @Override
    public void setOfflineReminderStatus(String devId, boolean isOpen, IResultCallback callback) {

    }

    /**
     * No statistics are fetched for any data point type, span or time zone.
     */
    @Override
    public void getDataPointStat(DataPointTypeEnum dpType, long timeSpan, int tz, String dpId, IGetDataPointStatCallback callback) {

    }

    @Override
    public void infraredPublishDps(String brdlid, String msg, String mode, IResultCallback callback) {

    }

    /**
     * Data point reads and the publish methods below send nothing, and their result callbacks are
     * never called.
     */
    @Override
    public void getDp(String key, IResultCallback callback) {

    }

    @Override
    public void getDpList(List<String> dps, IResultCallback callback) {

    }

    @Override
    public void publishDps(String dps, IResultCallback callback) {

    }

    @Override
    public void publishDps(String dps, ThingDevicePublishModeEnum mode, IResultCallback callback) {

    }

    @Override
    public void publishDps(String dps, String uniqueId, IResultCallback callback) {

    }

    @Override
    public void publishThingMessageWithType(ThingSmartThingMessageType type, Object msg, IResultCallback callback) {

    }

    @Override
    public void publishCommands(Map<String, Object> commandMap, IResultCallback callback) {

    }

    @Override
    public void recordPublishDpEvent(DPEventSrcEnum eventSrc, String dps) {

    }

    @Override
    public void getInitiativeQueryDpsInfoWithDpsArray(List<Integer> dpIds, IResultCallback callback) {

    }

    @Override
    public void getDeviceProperty(IPropertyCallback<Map> callback) {

    }

    @Override
    public void queryData(String dps, IResultCallback callback) {

    }

    @Override
    public void saveDeviceProperty(String name, String group, IResultCallback callback) {

    }

    /**
     * Reset, removal, icon update and rename change nothing on the device.
     */
    @Override
    public void resetFactory(IResultCallback callback) {

    }

    @Override
    public void removeDevice(IResultCallback callback) {

    }

    @Override
    public void updateIcon(File icon, IResultCallback callback) {

    }

    @Override
    public void renameDevice(String n, IResultCallback callback) {

    }

    /**
     * Listeners are not kept, so registering and unregistering have the same lack of effect.
     */
    @Override
    public void registerDeviceListener(IDeviceListener mDeviceListener) {

    }

    @Override
    public void registerDevListener(IDevListener mDevListener) {

    }

    @Override
    public void unRegisterDevListener() {

    }

    @Override
    public void registerWarnMessageListener(IWarningMsgListener listener) {

    }

    @Override
    public void registerThingLinkMessageListener(IThingLinkDeviceListener listener) {

    }

    @Override
    public void unRegisterThingLinkMessageListener() {

    }

    @Override
    public void requestWifiSignal(WifiSignalListener listener) {

    }

    /**
     * No basic attribute info is read, and the callback is left uncalled.
     */
    @Override
    public void queryAttributeBasicInfo(IThingDataCallback<ThingMatterAttributeBasicInfo> callback) {

    }
}
