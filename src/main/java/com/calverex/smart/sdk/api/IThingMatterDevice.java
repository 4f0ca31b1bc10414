/*
 * Declares the handle for one Matter device that IThingMatterDevicePlugin.newMatterDeviceInstance
 * builds from a device id. Callers register device, dev, upgrade, warning and link listeners. They
 * send data points through the publishDps overloads, publishCommands or
 * publishThingMessageWithType, and read them back with queryData, getDp, getDpList or getDpsInfo
 * queries. They manage the device itself with rename, icon, factory reset and remove calls. Work
 * that goes to the device or cloud answers through IResultCallback or a typed result callback,
 * while the boolean checks such as isMatterOnline, isMqttConnect and isSubscribe answer at once.
 */
package com.calverex.smart.sdk.api;

import java.util.Map;
import com.calverex.smart.android.device.api.IPropertyCallback;
import com.calverex.smart.android.device.api.IGetDataPointStatCallback;
import com.calverex.smart.android.device.enums.DataPointTypeEnum;
import com.calverex.smart.android.device.enums.ThingSmartThingMessageType;
import com.calverex.smart.home.sdk.api.IWarningMsgListener;
import com.calverex.smart.home.sdk.callback.IThingDeviceUpgradeStatusCallback;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.IsSupportOffLineBean;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;
import com.calverex.smart.sdk.enums.ThingDevicePublishModeEnum;
import java.io.File;
import java.util.List;

public interface IThingMatterDevice {
    void registerDeviceListener(IDeviceListener deviceListener);

    void registerDevListener(IDevListener DevListener);

    void registerUpgradeStatusListener(IThingDeviceUpgradeStatusCallback upgradeStatusListener);

    /**
     * Takes no argument, so it cannot single out one of several IThingLinkDeviceListener
     * registrations.
     */
    void unRegisterThingLinkMessageListener();

    void registerThingLinkMessageListener(IThingLinkDeviceListener linkDeviceListener);

    /**
     * Like the link call above, it takes no listener and so cannot pick one IDevListener among
     * several.
     */
    void unRegisterDevListener();

    void onDestroy();

    boolean isMqttConnect();

    boolean isMatterOnline();

    boolean isSubscribe();

    boolean checkPipelineAvailable();

    void queryData(String dps, IResultCallback callback);

    void getDp(String dpCodes, IResultCallback callback);

    void removeDevice(IResultCallback callback);

    void renameDevice(String name, IResultCallback callback);

    void updateIcon(File file, IResultCallback callback);

    void registerWarnMessageListener(IWarningMsgListener warningMsgListener);

    void recordPublishDpEvent(DPEventSrcEnum source, String logMessage);

    void setOfflineReminderStatus(String eventCode, boolean isOpen, IResultCallback callback);

    void requestWifiSignal(WifiSignalListener callback);

    void infraredPublishDps(String dps, String infraredId, String timerId, IResultCallback callback);

    void getDataPointStat(DataPointTypeEnum dataPointTypeEnum, long timeStart, int dayNums, String dpId, IGetDataPointStatCallback callback);

    void publishDps(String dps, IResultCallback callback);

    void saveDeviceProperty(String dpCodes, String dpValues, IResultCallback callback);

    /**
     * Overload of publishDps that lets the caller choose a ThingDevicePublishModeEnum, where the
     * two-argument form leaves the mode to the implementation.
     */
    void publishDps(String dps, ThingDevicePublishModeEnum publishMode, IResultCallback callback);

    /**
     * Takes data point ids as Integers, whereas getDpList takes them as Strings.
     */
    void getInitiativeQueryDpsInfoWithDpsArray(List<Integer> dps, IResultCallback callback);

    /**
     * The support and current-state queries answer through IThingResultCallback for an event code,
     * while setOfflineReminderStatus writes the flag back with a plain IResultCallback.
     */
    void getOfflineReminderStatus(String eventCode, IThingResultCallback<Boolean> callback);

    void getOfflineReminderSupportStatus(String eventCode, IThingResultCallback<IsSupportOffLineBean> callback);

    void publishThingMessageWithType(ThingSmartThingMessageType messageType, Object messageBody, IResultCallback callback);

    void getDpList(List<String> dpId, IResultCallback callback);

    boolean isThingMatter();

    void getDeviceProperty(IPropertyCallback<Map> callback);

    void resetFactory(IResultCallback callback);

    void publishCommands(Map<String, Object> commands, IResultCallback callback);

    void publishDps(String dps, String extra, IResultCallback callback);
}
