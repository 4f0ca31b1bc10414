/*
 * Declares the per-device operation handle the plug-in returns from getMatterOperationInstance for
 * a device id. It carries many of IThingMatterDevice's data point, listener and device management
 * calls. It adds queryAttributeBasicInfo and queryMatterAttributes, which pass raw attribute
 * requests to the device. As elsewhere, device and cloud work answers through callbacks, while the
 * boolean checks such as isMatterOnline and checkPipelineAvailable answer at once.
 */
package com.calverex.smart.sdk.api;

import com.alibaba.fastjson.JSONArray;
import com.calverex.smart.android.device.api.IGetDataPointStatCallback;
import com.calverex.smart.android.device.api.IPropertyCallback;
import com.calverex.smart.android.device.enums.DataPointTypeEnum;
import com.calverex.smart.android.device.enums.ThingSmartThingMessageType;
import com.calverex.smart.home.sdk.api.IWarningMsgListener;
import com.calverex.smart.home.sdk.callback.IThingDeviceUpgradeStatusCallback;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.IsSupportOffLineBean;
import com.calverex.smart.sdk.bean.ThingMatterAttributeBasicInfo;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;
import com.calverex.smart.sdk.enums.ThingDevicePublishModeEnum;
import java.io.File;
import java.util.List;
import java.util.Map;

public interface IThingMatterOperation {
    void infraredPublishDps(String devId, String dps, String extra, IResultCallback callback);

    /**
     * Sends commands as a map of keys to values, the structured alternative to the JSON text that
     * publishDps takes.
     */
    void publishCommands(Map<String, Object> commands, IResultCallback callback);

    boolean isThingMatter();

    boolean isMqttConnect();

    boolean isSubscribe();

    void publishDps(String dps, ThingDevicePublishModeEnum mode, IResultCallback callback);

    void recordPublishDpEvent(DPEventSrcEnum source, String dps);

    void requestWifiSignal(WifiSignalListener listener);

    void queryData(String dps, IResultCallback callback);

    void queryAttributeBasicInfo(IThingDataCallback<ThingMatterAttributeBasicInfo> callback);

    /**
     * The only call here that takes a fastjson JSONArray. The answer arrives as one String through
     * IThingDataCallback, so parsing it is up to the caller.
     */
    void queryMatterAttributes(JSONArray attributes, IThingDataCallback<String> callback);

    void getDpList(List<String> dpIds, IResultCallback callback);

    void getDp(String dpId, IResultCallback callback);

    void unRegisterThingLinkMessageListener();

    void publishThingMessageWithType(ThingSmartThingMessageType type, Object message, IResultCallback callback);

    void registerWarnMessageListener(IWarningMsgListener listener);

    void getDataPointStat(DataPointTypeEnum type, long time, int count, String dpId, IGetDataPointStatCallback callback);

    void getInitiativeQueryDpsInfoWithDpsArray(List<Integer> dpIds, IResultCallback callback);

    void registerUpgradeStatusListener(IThingDeviceUpgradeStatusCallback callback);

    /**
     * Support and current state are read through IThingResultCallback, and
     * setOfflineReminderStatus writes the flag back with a plain IResultCallback.
     */
    void getOfflineReminderSupportStatus(String devId, IThingResultCallback<IsSupportOffLineBean> callback);

    void getOfflineReminderStatus(String devId, IThingResultCallback<Boolean> callback);

    void setOfflineReminderStatus(String devId, boolean enabled, IResultCallback callback);

    void registerDeviceListener(IDeviceListener listener);

    void registerDevListener(IDevListener listener);

    /**
     * Takes no listener, so it cannot single out one IDevListener among several registered.
     */
    void unRegisterDevListener();

    void getDeviceProperty(IPropertyCallback<Map> callback);

    void saveDeviceProperty(String key, String value, IResultCallback callback);

    void updateIcon(File file, IResultCallback callback);

    void renameDevice(String name, IResultCallback callback);

    void resetFactory(IResultCallback callback);

    boolean isMatterOnline();

    boolean checkPipelineAvailable();

    void publishDps(String dps, IResultCallback callback);

    void publishDps(String dps, String extra, IResultCallback callback);

    void registerThingLinkMessageListener(IThingLinkDeviceListener listener);

    void removeDevice(IResultCallback callback);

    void onDestroy();
}
