/*
 * Declares the handle that IThingMatterDevicePlugin.newMatterMultipleFabricDeviceInstance builds
 * for one device id. It carries the same data point, listener and device management calls as
 * IThingMatterDevice, plus multi-admin calls. One path fetches a MultipleFabricPasscode, turns it
 * into QR text with generateQrCodeStr, or sends it with sendEnhancedCommissioningCommand to get a
 * SetupCodePayload. The boolean overload of that command answers through
 * IThingMultipleFabricCallback instead. The fabric read calls list, count or remove fabrics, and
 * revokeCommissioningCommand answers with Void, so its callback reports only success or failure.
 */
package com.calverex.smart.sdk.api;

import com.calverex.smart.android.device.api.IGetDataPointStatCallback;
import com.calverex.smart.android.device.api.IPropertyCallback;
import com.calverex.smart.android.device.enums.DataPointTypeEnum;
import com.calverex.smart.android.device.enums.ThingSmartThingMessageType;
import com.calverex.smart.home.sdk.api.IWarningMsgListener;
import com.calverex.smart.home.sdk.callback.IThingDeviceUpgradeStatusCallback;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.IsSupportOffLineBean;
import com.calverex.smart.sdk.bean.OperationalFabricInfo;
import com.calverex.smart.sdk.bean.ThingMatterAttributeBasicInfo;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;
import com.calverex.smart.sdk.enums.ThingDevicePublishModeEnum;
import java.io.File;
import java.util.List;
import java.util.Map;

public interface IThingMatterMultipleFabricDevice {
    /**
     * Answers synchronously with a String, unlike every passcode fetch here, which answers through
     * a callback; its input is the object those fetches deliver.
     */
    String generateQrCodeStr(MultipleFabricPasscode multipleFabricPasscode);

    void getMultipleFabricPasscodeForceRefresh(IThingDataCallback<MultipleFabricPasscode> callback);

    void getMultipleFabricPasscode(IThingDataCallback<MultipleFabricPasscode> callback);

    void revokeCommissioningCommand(IThingDataCallback<Void> callback);

    void readAccessControlSubjects(IThingDataCallback<List<Long>> callback);

    /**
     * Each of these two reads answers with one Integer through IThingDataCallback.
     */
    void readSupportedFabrics(IThingDataCallback<Integer> callback);

    void readCommissionedFabrics(IThingDataCallback<Integer> callback);

    /**
     * Takes the fabric as a boxed Integer, while readFabrics lists fabrics as
     * OperationalFabricInfo objects.
     */
    void removeFabric(Integer fabricId, IThingDataCallback<Integer> callback);

    /**
     * Takes a passcode object as input and answers with a SetupCodePayload, the same payload type
     * the boolean overload further down delivers through IThingMultipleFabricCallback.onSuccess.
     */
    void sendEnhancedCommissioningCommand(MultipleFabricPasscode pin, IThingDataCallback<SetupCodePayload> callback);

    void readFabrics(IThingDataCallback<List<OperationalFabricInfo>> callback);

    void onDestroy();

    boolean isThingMatter();

    boolean isMatterOnline();

    boolean isMqttConnect();

    boolean isSubscribe();

    void registerUpgradeStatusListener(IThingDeviceUpgradeStatusCallback callback);

    void getWifiDeviceSsid(IThingDataCallback<String> callback);

    void getOfflineReminderSupportStatus(String devId, IThingResultCallback<IsSupportOffLineBean> callback);

    void getOfflineReminderStatus(String devId, IThingResultCallback<Boolean> callback);

    void setOfflineReminderStatus(String devId, boolean isOpen, IResultCallback callback);

    void getDataPointStat(DataPointTypeEnum dpType, long timeSpan, int tz, String dpId, IGetDataPointStatCallback callback);

    void infraredPublishDps(String brdlid, String msg, String mode, IResultCallback callback);

    void getDp(String key, IResultCallback callback);

    void getDpList(List<String> dps, IResultCallback callback);

    void publishDps(String dps, IResultCallback callback);

    void publishDps(String dps, ThingDevicePublishModeEnum mode, IResultCallback callback);

    void publishThingMessageWithType(ThingSmartThingMessageType type, Object msg, IResultCallback callback);

    void publishCommands(Map<String, Object> commandMap, IResultCallback callback);

    void recordPublishDpEvent(DPEventSrcEnum eventSrc, String dps);

    void getInitiativeQueryDpsInfoWithDpsArray(List<Integer> dpIds, IResultCallback callback);

    void getDeviceProperty(IPropertyCallback<Map> callback);

    void queryData(String dps, IResultCallback callback);

    void saveDeviceProperty(String name, String group, IResultCallback callback);

    void resetFactory(IResultCallback callback);

    void removeDevice(IResultCallback callback);

    void updateIcon(File icon, IResultCallback callback);

    void renameDevice(String n, IResultCallback callback);

    void registerDeviceListener(IDeviceListener mDeviceListener);

    void registerDevListener(IDevListener mDevListener);

    void unRegisterDevListener();

    void registerWarnMessageListener(IWarningMsgListener listener);

    void registerThingLinkMessageListener(IThingLinkDeviceListener listener);

    void unRegisterThingLinkMessageListener();

    void requestWifiSignal(WifiSignalListener listener);

    void queryAttributeBasicInfo(IThingDataCallback<ThingMatterAttributeBasicInfo> callback);

    /**
     * Here the caller passes only a refresh flag, and IThingMultipleFabricCallback hears the
     * device's SSID in onNetworkInfo before the setup codes reach onSuccess.
     */
    void sendEnhancedCommissioningCommand(boolean forceRefresh, IThingMultipleFabricCallback callback);

    boolean checkPipelineAvailable();

    void publishDps(String dps, String extra, IResultCallback callback);

    /** A passcode for adding this device to another fabric, with its window parameters. */
    class MultipleFabricPasscode {
        /**
         * Public fields with only the implicit constructor: whoever builds a passcode sets them
         * one by one, and generateQrCodeStr and sendEnhancedCommissioningCommand take the object
         * whole. passcode and iteration are longs, and the other five are ints.
         */
        public long passcode;
        public int discriminator;
        public int vendorId;
        public int pid;
        public int version;
        public int duration;
        public long iteration;
    }

    /** The codes another ecosystem scans to join a device: QR text and manual code. */
    class SetupCodePayload {
        /**
         * IThingMultipleFabricCallback.onSuccess and the passcode-based
         * sendEnhancedCommissioningCommand both hand this object to the caller.
         */
        public String qrCodeContent;
        public String setupCode;
        public int duration;

        /**
         * Leaves both codes null and duration 0, for code that fills the fields directly.
         */
        public SetupCodePayload() {
        }

        /**
         * Sets only the two codes, so duration stays 0 until it is assigned directly.
         */
        public SetupCodePayload(String qrCodeContent, String setupCode) {
            this.qrCodeContent = qrCodeContent;
            this.setupCode = setupCode;
        }
    }
}
