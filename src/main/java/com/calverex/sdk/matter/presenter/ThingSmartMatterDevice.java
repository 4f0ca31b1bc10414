/*
 * Presents one device id through the IThingMatterDevice interface, answering from a DeviceBean
 * looked up once in the device plugin's cache. Reachability checks combine Matter discovery, MQTT
 * and LAN state. Data point reads and publishes go to ThingMatterController, while
 * publishCommandInPipeline picks communication modules and publishCommand chains one pipeline per
 * module and sends through the head. Registering a listener installs this object as the
 * controller's data point callback for the device, after which onStatusReport and onReport forward
 * to the listeners. Many interface methods have empty bodies and never call their callbacks.
 */
package com.calverex.sdk.matter.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.api.ThingMatterDpCallback;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.control.ThingMatterController;
import com.calverex.sdk.matter.presenter.pipeline.MatterCommandUtils;
import com.calverex.sdk.matterlib.LanCommandPipeline;
import com.calverex.sdk.matterlib.MatterDeviceCacheManager;
import com.calverex.sdk.matterlib.MatterPipeline;
import com.calverex.sdk.matterlib.MatterPipeline2;
import com.calverex.sdk.matterlib.MqttDeviceCommand;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.device.api.IGetDataPointStatCallback;
import com.calverex.smart.android.device.api.IPropertyCallback;
import com.calverex.smart.android.device.enums.DataPointTypeEnum;
import com.calverex.smart.android.device.enums.ThingSmartThingMessageType;
import com.calverex.smart.home.sdk.api.IWarningMsgListener;
import com.calverex.smart.home.sdk.callback.IThingDeviceUpgradeStatusCallback;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IDeviceListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingLinkDeviceListener;
import com.calverex.smart.sdk.api.IThingMatterDevice;
import com.calverex.smart.sdk.api.WifiSignalListener;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.IsSupportOffLineBean;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;
import com.calverex.smart.sdk.enums.ThingDevicePublishModeEnum;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThingSmartMatterDevice implements IThingMatterDevice, ThingMatterDpCallback {

    private static final String TAG = "thing_matter _ThingSmartMatterDevice";

    /**
     * Receives status and raw dps strings; set by registerDevListener and cleared by
     * unRegisterDevListener.
     */
    protected IDevListener mDevListener;
    /**
     * Receives dps parsed into a JSON map; nothing in this class clears it once set.
     */
    protected IDeviceListener mDeviceListener;
    protected DeviceBean mDeviceBean;
    protected String devId;

    /**
     * The bean is resolved only once, here; if the plugin is missing or the device is not cached
     * it stays null, and later cache updates are not picked up.
     */
    public ThingSmartMatterDevice(String devId) {
        this.devId = devId;
        this.mDeviceBean = getDeviceBean(devId);
    }

    /**
     * Returns the cached bean or null. Both a missing plugin and a missing cache entry give null.
     */
    private DeviceBean getDeviceBean(String localDeviceId) {
        IThingDevicePlugin deviceManager = PluginManager.service(IThingDevicePlugin.class);
        if (null == deviceManager) {
            return null;
        }
        DeviceBean localDeviceBean = deviceManager.getDevListCacheManager().getDev(localDeviceId);
        if (null != localDeviceBean) {
            return localDeviceBean;
        }
        return null;
    }

    /**
     * 判断是否有可达的管道可以发送控制
     * @return boolean
     */
    @Override
    public boolean checkPipelineAvailable() {
        // A null or empty id can't address any channel, so it counts as unreachable.
        if (TextUtils.isEmpty(devId)) {
            return false;
        }

        // Devices without multi-fabric pipelines need a Matter cache entry before any channel is
        // tried. Multi-fabric devices skip this check and rely only on the three tests below.
        if (!ModuleBusiness.INSTANCE.isSupportMultipleFabricPipelines(devId) &&
                MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId) == null) {
            L.e(TAG, "matterBean is empty");
            return false;
        }

        // Any one channel suffices, tested in the order Matter discovery, MQTT online, LAN active,
        // with short-circuit evaluation.
        return ThingMatterDeviceConnectManager.INSTANCE.isDiscovered(devId)
                || MqttDeviceCommand.isDeviceOnline(devId)
                || LanCommandPipeline.isDeviceActive(devId);
    }

    @Override
    public boolean isThingMatter() {
        if (mDeviceBean == null) return false;
        return mDeviceBean.isThingMatter();
    }

    @Override
    public boolean isMatterOnline() {
        if (mDeviceBean == null) {
            return false;
        }
        // Online here means discovered over Matter only; MQTT or LAN reachability is not
        // considered, and a null bean gives false even for a discovered device.
        return ThingMatterDeviceConnectManager.INSTANCE.isDiscovered(devId);
    }

    @Override
    public boolean isMqttConnect() {
        // MQTT connection is always reported as absent for this device type.
        return false;
    }

    @Override
    public boolean isSubscribe() {
        return ThingMatterController.INSTANCE.isSubscribe(devId);
    }

    @Override
    public void requestWifiSignal(WifiSignalListener wifiSignalListener) {
        if (null != wifiSignalListener) {
            // The listener is told at once that the feature is unsupported; a null listener is
            // ignored.
            wifiSignalListener.onError("error", "not support");
        }
    }

    @Override
    public void getOfflineReminderSupportStatus(String devId, IThingResultCallback<IsSupportOffLineBean> value) {}

    @Override
    public void getOfflineReminderStatus(String devId, IThingResultCallback<Boolean> value) {}

    @Override
    public void setOfflineReminderStatus(String devId, boolean status, IResultCallback callback) {}

    @Override
    public void getDataPointStat(DataPointTypeEnum dateType, long offset, int limit, String dspIds, final IGetDataPointStatCallback callback) {}

    @Override
    public void getDp(String dpCode, IResultCallback callback) {}

    @Override
    public void getDpList(List<String> dpCodes, IResultCallback callback) {
        // The bean is passed as resolved at construction, which may be null.
        ThingMatterController.INSTANCE.getDpList(mDeviceBean, dpCodes, callback);
    }

    @Override
    public void saveDeviceProperty(String s, String s1, IResultCallback iResultCallback) {}

    @Override
    public void getDeviceProperty(IPropertyCallback<Map> iPropertyCallback) {}

    @Override
    public void recordPublishDpEvent(DPEventSrcEnum dpEventSrcEnum, String s) {}

    /**
     * Empty: commands go out only through publishCommandInPipeline, and this callback is never
     * invoked.
     */
    @Override
    public void publishCommands(Map<String, Object> commandMap, IResultCallback callback) {

    }

    /**
     * 调用命令，按通信模块依次组成管道链，由第一个管道开始发送
     */
    public void publishCommand(String command, Map<String, Object> commandMap, List<DeviceRespBean.CommunicationModuleT> modules, IThingDataCallback<String> callback) {
        // Builds a singly linked chain in module order and starts it at the head, e.g. modules
        // [MQTT, LAN] give MqttDeviceCommand → LanCommandPipeline. Types that getEnum doesn't
        // recognise are skipped.
        MatterPipeline2 firstTask = null;
        for (DeviceRespBean.CommunicationModuleT module : modules) {
            CommunicationEnum communicationEnum = CommunicationEnum.getEnum(module.getType());
            if (communicationEnum == null) {
                continue;
            }
            MatterPipeline2 task = null;
            switch (communicationEnum) {
                case THING_MATTER: {
                    // 动态添加
                    task = new MatterPipeline(devId);
                } break;

                case LAN: {
                    // 动态添加
                    task =  new LanCommandPipeline(devId);
                } break;

                case MQTT: {
                    // 动态添加
                    task = new MqttDeviceCommand(devId);
                } break;

                default:
                    break;
            }

            // A null task, from an enum value with no case above, leaves the chain unchanged: it
            // either keeps firstTask null or writes null over a tail link that is already null.
            if (firstTask == null) {
                firstTask = task;
            } else {
                // The tail is found by walking from the head on every append, so nodes stay in
                // module order.
                MatterPipeline2 lastTask = firstTask;
                while (lastTask.nextPipeline != null) {
                    lastTask = lastTask.nextPipeline;
                }
                lastTask.nextPipeline = task;
            }
        }

        // An empty module list, or one with no usable type, yields no chain and an immediate error
        // callback.
        if (firstTask != null) {
            // 执行第一个即可
            firstTask.publishCommand2(command, commandMap, callback);
        } else {
            if (callback != null) {
                callback.onError("DevErrorCode.DEV_PUBLISH_ERROR", "send error");
            }
        }
    }

    /**
     * 组装通信模块列表并发送命令
     */
    public void publishCommandInPipeline(String command, Map<String, Object> commandMap, IThingDataCallback<String> callback) {
        List<DeviceRespBean.CommunicationModuleT> modules = new ArrayList<>();
        // Devices without multi-fabric support always use a single Matter module, whatever the
        // cached communication data says.
        if (!ModuleBusiness.INSTANCE.isSupportMultipleFabricPipelines(devId)) {
            // 不支持新多 Fabric 的设备，走 Matter 连接器
            DeviceRespBean.CommunicationModuleT module = new DeviceRespBean.CommunicationModuleT();
            module.setType(CommunicationEnum.THING_MATTER.getType());
            modules.add(module);
        } else {
            DeviceRespBean respBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);
            if (respBean != null && respBean.getCommunication() != null) {
                // The cached bean's own list is used and handed to detectReplenishChannels before
                // the chain is built; this code makes no copy.
                modules = respBean.getCommunication().getCommunicationModes();
                MatterCommandUtils.INSTANCE.detectReplenishChannels(modules);
            } else {
                // When no response bean or communication info is cached, the fallback is the
                // Matter-only path.
                modules = new ArrayList<>();
                DeviceRespBean.CommunicationModuleT module = new DeviceRespBean.CommunicationModuleT();
                module.setType(CommunicationEnum.THING_MATTER.getType());
                modules.add(module);
            }
        }
        publishCommand(command, commandMap, modules, callback);
    }

    @Override
    public void infraredPublishDps(String irId, String dps, String type, IResultCallback callback) {

    }

    @Override
    public void publishDps(String dps, IResultCallback callback) {
        // Sends the dps string with the bean resolved at construction; the result is reported
        // through the controller.
        ThingMatterController.INSTANCE.sendDps(mDeviceBean, dps, callback);
    }

    /** The extra tag has no use on Matter; the dps go out as publishDps(dps, callback) sends them. */
    @Override
    public void publishDps(String dps, String extra, IResultCallback callback) {
        publishDps(dps, callback);
    }

    @Override
    public void publishDps(String dps, ThingDevicePublishModeEnum publishMode, IResultCallback callback) {
        // 这里不支持
    }

    @Override
    public void getInitiativeQueryDpsInfoWithDpsArray(List<Integer> offset, IResultCallback callback) {
        // 这里不需要处理
    }

    @Override
    public void removeDevice(IResultCallback callback) {
    }

    @Override
    public void renameDevice(String name, IResultCallback callback) {
    }

    @Override
    public void updateIcon(final File file, IResultCallback callback) {

    }

    @Override
    public void queryData(String gw, IResultCallback callback) {

    }

    @Override
    public void resetFactory(IResultCallback callback) {
        // 这里不支持
    }

    @Override
    public void registerWarnMessageListener(IWarningMsgListener mWarnMsgListener) {

    }

    @Override
    public void registerUpgradeStatusListener(IThingDeviceUpgradeStatusCallback upgradeStatusCallback) {

    }

    @Override
    public void unRegisterDevListener() {
        // Only mDevListener is cleared, but detaching from the controller stops reports to both
        // listeners.
        mDevListener = null;
        ThingMatterController.INSTANCE.registerDpCallback(devId, null);
    }

    @Override
    public void registerDevListener(IDevListener devListener) {
        this.mDevListener = devListener;
        // Either register method installs this same object, so a single registration serves both
        // listeners.
        ThingMatterController.INSTANCE.registerDpCallback(devId, this);
    }

    @Override
    public void registerDeviceListener(IDeviceListener listener) {
        this.mDeviceListener = listener;
        ThingMatterController.INSTANCE.registerDpCallback(devId, this);
    }

    @Override
    public void onDestroy() {
        // Detaches from the controller but leaves the listener fields set; calling a register
        // method again reattaches.
        ThingMatterController.INSTANCE.registerDpCallback(devId, null);
    }

    @Override
    public void registerThingLinkMessageListener(IThingLinkDeviceListener thingLinkDeviceListener) {

    }

    @Override
    public void unRegisterThingLinkMessageListener() {

    }

    @Override
    public void publishThingMessageWithType(ThingSmartThingMessageType thingMessageType, Object value, IResultCallback callback) {

    }

    /**
     * 状态回调
     * @param devId 设备ID
     * @param online 是否在线
     */
    @Override
    public void onStatusReport(String devId, boolean online) {
        L.v(TAG, String.format("onStatusReport:%s is %s", devId, online ? "online" : "offline"));
        if (mDevListener != null) {
            // The instance's devId is reported, not the id passed in by the controller.
            mDevListener.onStatusChanged(this.devId, online);
        }
    }

    @Override
    public void onReport(String devId, String dps) {
        if (mDevListener != null) {
            // The raw string goes to the first listener; the second gets the same report parsed
            // into a JSON object.
            mDevListener.onDpUpdate(this.devId, dps);
        }
        if (mDeviceListener != null) {
            mDeviceListener.onDpUpdate(this.devId, JSON.parseObject(dps));
        }
    }

    /**
     * Errors from the controller are ignored and not forwarded to any listener.
     */
    @Override
    public void onError(int ec, String msg) {

    }
}
