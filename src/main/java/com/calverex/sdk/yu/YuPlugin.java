/*
 * Mirrors the local state of enabled devices onto a lazily built MQTT channel, driven by global
 * device events, login/logout, foreground changes and mesh changes. init must run first, in the
 * main app process only: it registers the logout and login listeners, the MQTT connect callback, a
 * global device listener and this object on the event bus. getMqttChannel builds the shared
 * channel on demand once any product is enabled, and releaseMqttOnly drops it on logout or connect
 * error so the next call creates a fresh one. Mesh changes, or business-space setup, fetch the
 * bound devices, record them in YuMeshStore and subscribe them with the mesh id; a connect success
 * or a throttled foreground event runs subscribeAndSync.
 */
package com.calverex.sdk.yu;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.YuDeviceManager;
import com.calverex.sdk.device.YuMeshStore;
import com.calverex.sdk.device.YuMqttChannel;
import com.calverex.sdk.device.YuStateBusiness;
import com.calverex.sdk.yu.api.IYuChannel;
import com.calverex.sdk.yu.api.IYuNodeQueryListener;
import com.calverex.sdk.yu.api.IYuPlugin;
import com.calverex.sdk.yu.bean.SpaceInfo;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.base.event.NetWorkStatusEvent;
import com.calverex.smart.android.base.event.NetWorkStatusEventModel;
import com.calverex.smart.android.base.utils.ProcessUtils;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.device.event.ForeGroundStatusEvent;
import com.calverex.smart.android.device.event.ForeGroundStatusModel;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.android.user.api.IBaseUser;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.api.IThingUserListenerPlugin;
import com.calverex.smart.interior.callback.ILoginSuccessListener;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.mqtt.IMqttServerStatusCallback;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IDevExtendListener;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.SigMeshBean;

import java.util.Map;
import java.util.Set;

/**
 * Registered as the component service for IYuPlugin; foreground and network events arrive only
 * after init registers this object on the event bus.
 */
@ThingComponentsService(IYuPlugin.class)
public class YuPlugin extends AbstractComponentService implements IYuPlugin, ForeGroundStatusEvent, NetWorkStatusEvent {

    private final String TAG = "Yu_J_Plugin";

    /**
     * elapsedRealtime of the last foreground resync; starting at construction time means a
     * foreground event within 30 s of creation does not resync. volatile makes writes from one
     * thread visible to readers on another.
     */
    private volatile long lastResetTimestamp;

    /**
     * Channel shared by the device listener, the connect callback and the public methods; null
     * until getMqttChannel builds it and again after releaseMqttOnly.
     */
    private IYuChannel mqtt;

    /**
     * Cached session id used as the channel's client id; filled on the first getClientId call that
     * finds an IBaseUser service.
     */
    private String clientId;
    private IDevListener devListener;

    /**
     * Registered with the MQTT server by registerMqttConnectCallback; each successful connection
     * re-subscribes and syncs the global list.
     */
    private final IMqttServerStatusCallback mqttServerStatusCallback = new IMqttServerStatusCallback() {
        @Override
        public void onConnectSuccess() {
            L.i(TAG, "mqtt onConnectSuccess");
            //连接成功后，初始化Yu全局订阅列表
            try {
                // getMqttChannel returns null when no product is enabled; the catch keeps any
                // Exception from this block out of the MQTT callback.
                IYuChannel mqttChannel = getMqttChannel();
                mqttChannel.subscribeAndSync();
            } catch (Exception e) {
            }
        }

        @Override
        public void onConnectError(String errorCode, String errorMsg) {
            L.w(TAG, "mqtt connect error: " + errorCode + "," + errorMsg);
            // The channel is released and dropped, so the next getMqttChannel builds a fresh one.
            releaseMqttOnly();
        }
    };

    /**
     * After login the connect callback is registered again, so the new session's connection also
     * triggers subscribeAndSync.
     */
    private final ILoginSuccessListener loginSuccessCallback = new ILoginSuccessListener() {
        @Override
        public void loginSuccess() {
            L.d(TAG, "login success callback");
            registerMqttConnectCallback();
        }
    };

    public YuPlugin() {
        lastResetTimestamp = SystemClock.elapsedRealtime();
    }

    /**
     * Lazy lookup: while no IBaseUser service exists this returns null and the lookup is repeated
     * on the next call.
     */
    private String getClientId() {
        if (clientId == null) {
            IBaseUser baseUser = PluginManager.service(IBaseUser.class);
            if (baseUser != null) {
                clientId = baseUser.getSid();
            }
        }
        return clientId;
    }

    public static IThingDevicePlugin getDevicePlugin() {
        return PluginManager.service(IThingDevicePlugin.class);
    }

    /**
     * Reads the device list cache and serializes the device's dps map to JSON; returns null when
     * the device is not cached or has no dps.
     */
    public static String getDps(String devId) {
        DeviceRespBean devRespBean = getDevicePlugin().getDevListCacheManager().getDevRespBean(devId);
        if (devRespBean != null) {
            Map<String, Object> dps = devRespBean.getDps();
            if (dps != null) {
                return JSON.toJSONString(dps);
            }
        }
        return null;
    }

    /**
     * Does nothing when no product is enabled, because getMqttChannel then returns null.
     */
    private void initYuChannel(SigMeshBean mesh, Set<String> devIds) {
        IYuChannel channel = getMqttChannel();
        if (channel != null) {
            YuMeshStore deviceStore = YuMeshStore.INSTANCE;
            deviceStore.putMesh(mesh.getMeshId(), mesh);
            deviceStore.putDevices(devIds, mesh.getMeshId());

            // subscribe the meshId together with the supported devIds
            devIds.add(mesh.getMeshId());
            // putDevices ran before the mesh id was added, so the store holds only device ids
            // while the subscription covers the mesh id too. The caller's set is modified in
            // place.
            channel.subscribe(mesh.getMeshId(), devIds);
        }
    }

    @Override
    public void saveYuDeviceState(String devId, int state, final IResultCallback callback) {
        L.i(TAG, "saveYuDeviceState: " + devId);
        // Products not enabled through setEnabledPid are refused with CAN_NOT_SAVE_STATE before
        // any server call.
        if (!YuDeviceManager.INSTANCE.isProductEnabled(devId)) {
            L.i(TAG, "saveYuDeviceState: not user intent device.");
            if (callback != null) {
                callback.onError("CAN_NOT_SAVE_STATE", "this product can't set Yu state.");
            }
            return;
        }

        YuStateBusiness intent = new YuStateBusiness();
        intent.saveYuState(devId, state, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean b, String s) {
                if (callback != null) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean b, String s) {
                // The new state is pushed to the channel only after the server accepts it, and
                // only when the caller supplied a callback.
                if (callback != null) {
                    callback.onSuccess();
                    IYuChannel mqttChannel = getMqttChannel();
                    if (mqttChannel != null) {
                        mqttChannel.sendYuState(devId, state);
                    }
                }
            }
        });
    }

    /**
     * 设置支持的pid
     */
    @Override
    public void setEnabledPid(String pid) {
        L.d(TAG, "setEnabledPid: " + pid);
        // Enabling any pid makes isAnyEnabled true, which lets getMqttChannel create the channel.
        YuDeviceManager.INSTANCE.enableProduct(pid);
    }

    @Override
    public void queryOtherNodes(String devId, IYuNodeQueryListener listener) {
        L.i(TAG, "queryOtherNodes");
        IYuChannel mqttChannel = getMqttChannel();
        if (mqttChannel != null) {
            mqttChannel.queryOtherNodes(devId, listener);
        }
    }

    /**
     * False when the BLE plugin is absent; isDirectOnline currently returns exactly this value.
     */
    public static boolean isBleOnline(String devId) {
        IThingBlePlugin service = PluginManager.service(IThingBlePlugin.class);
        return service != null && service.getThingBleManager().isBleLocalOnline(devId);
    }

    public static boolean isDirectOnline(String devId) {
        return isBleOnline(devId);
    }

    private void registerMqttConnectCallback() {
        IThingMqttPlugin mqttPlugin = PluginManager.service(IThingMqttPlugin.class);
        if (mqttPlugin != null) {
            mqttPlugin.getMqttServerInstance().registerMqttCallback(mqttServerStatusCallback);
        }
    }

    /**
     * Synchronized with release; nulling the field makes the next getMqttChannel build a new
     * channel.
     */
    private synchronized void releaseMqttOnly() {
        L.i(TAG, "to release mqtt ");
        if (mqtt != null) {
            mqtt.release();
            mqtt = null;
        }
    }

    @Override
    public synchronized void release() {
        L.i(TAG, "to stop ");
        releaseMqttOnly();
    }

    @Override
    public void onMeshChanged(SigMeshBean mesh) {
        final YuDeviceManager yuManager = YuDeviceManager.INSTANCE;
        // In business mode mesh changes are ignored; the channel is set up by
        // initYuChannelForBusiness instead.
        if (yuManager.isBusinessMode()) {
            L.i(TAG, "business flag is true, do not init channel.");
            return;
        }
        if (mesh != null) {
            // The connect callback is registered before subscribing, so a later connection resyncs
            // this mesh's subscriptions.
            registerMqttConnectCallback();
            yuManager.getBindDevices(new YuDeviceManager.BindDevicesCallback() {
                @Override
                public void onResult(Set<String> bindDevIds) {
                    // With no bound devices the channel is neither created nor subscribed.
                    if (bindDevIds.isEmpty()) {
                        L.i(TAG, "onMeshChanged: no support device");
                        return;
                    }
                    L.i(TAG, "onMeshChanged: support " + bindDevIds);
                    initYuChannel(mesh, bindDevIds);
                }
            });
        }
    }

    @Override
    public void changeMesh() {
        L.i(TAG, "changeMesh");
    }

    @Override
    public void syncYu() {
        L.i(TAG, "syncYu");
        IYuChannel channel = getMqttChannel();
        if (channel != null) {
            channel.subscribeAndSync();
        }
    }

    /**
     * 单设备同步
     */
    @Override
    public void syncYuDevice(String devId) {
        L.i(TAG, "syncDevice: " + devId);
        IYuChannel channel = getMqttChannel();
        if (channel != null) {
            // Subscribes on demand so a single-device sync also works for a device not yet in the
            // subscription list.
            if (!channel.isSubscribed(devId)) {
                channel.subscribe(devId);
            }
            channel.sync(devId);
        }
    }

    @Override
    public void init(Application application) {
        // The Application argument is not used; init reads the application from ThingBaseSdk.
        init();
    }

    @Override
    public void enableBusiness() {
        YuDeviceManager.INSTANCE.setBusinessMode(true);
    }

    @Override
    public void globalEnable(boolean enable) {
        YuDeviceManager.INSTANCE.setEnabled(enable);
    }

    @Override
    public void init() {
        L.i(TAG, "init func");
        Context app = ThingBaseSdk.getApplication();
        if (app == null) {
            L.i(TAG, "app not ready");
            return;
        }

        String processName = ProcessUtils.getProcessName(app);
        // Only the main process, whose name equals the package name, sets up listeners; a null
        // process name counts as a mismatch.
        if (processName == null || !TextUtils.equals(processName, app.getPackageName())) {
            L.i(TAG, "process not match " + processName + "," + app.getPackageName());
            return;
        }

        IThingUserListenerPlugin userPlugin = PluginManager.service(IThingUserListenerPlugin.class);
        if (userPlugin != null) {
            userPlugin.registerLogoutListener(() -> {
                L.d(TAG, "logout callback");
                release();
            });

            userPlugin.registerLoginSuccessListener(loginSuccessCallback);
        }


        registerMqttConnectCallback();

        // The listener is built once and reused when init runs again, though
        // registerGlobalDevListener is still called each time.
        if (devListener == null) {
            devListener = new IDevExtendListener() {
                @Override
                public void onDpUpdate(String devId, String dpStr, Map<String, Long> map, int from) {
                    if (!TextUtils.isEmpty(devId)) {
                        YuDeviceManager deviceManager = YuDeviceManager.INSTANCE;
                        if (deviceManager.isEnabled(devId)) {
                            // Only updates with from == 1 are reported, and only while the device
                            // is directly online over BLE; updates from other sources are logged
                            // and dropped.
                            if (from == 1) {
                                if (mqtt != null) {
                                    if (deviceManager.isEnabled(devId)) {
                                        if (isDirectOnline(devId)) {
                                            L.i(TAG, "report dps over yu channel:" + devId + " dps:" + dpStr);
                                            mqtt.reportDps(devId, dpStr, map);
                                        }
                                    }
                                } else {
                                    L.d(TAG, "mqtt is null, do not report the dps.");
                                }
                            } else {
                                L.d(TAG, "from = " + from + ", not from local, do not report the dps.");
                            }
                        }
                    }
                }

                @Override
                public void onRemoved(String devId) {
                    if (!TextUtils.isEmpty(devId)) {
                        // The store is updated for every removed device; only enabled ones are
                        // then reported offline on the channel.
                        YuMeshStore.INSTANCE.removeDevice(devId);
                        if (YuDeviceManager.INSTANCE.isEnabled(devId)) {
                            if (mqtt != null) {
                                mqtt.onlineStatusChanged(devId, false, null);
                            }
                        }
                    }
                }

                @Override
                public void onStatusChanged(String devId, boolean online, int reason) {
                    if (!TextUtils.isEmpty(devId) && YuDeviceManager.INSTANCE.isEnabled(devId)) {
                        L.d(TAG, "onStatusChanged: " + devId + " " + online + " " + reason);
                        // reason 1 takes the reported state as is: online moves the device from
                        // remote to local and reports it online with its cached dps, offline
                        // reports it offline. Any other reason rechecks BLE: not directly online
                        // removes the local entry, directly online but not yet local on the
                        // channel takes the online path.
                        if (mqtt != null && reason == 1) {
                            if (online) {
                                mqtt.offlineYuAndAddLocalDevice(devId);
                                mqtt.onlineStatusChanged(devId, true, getDps(devId));
                            } else {
                                mqtt.onlineStatusChanged(devId, false, null);
                            }
                        } else {
                            if (mqtt != null) {
                                if (!isDirectOnline(devId)) {
                                    mqtt.removeLocal(devId);
                                } else {
                                    if (!mqtt.isLocalOnline(devId)) {
                                        mqtt.offlineYuAndAddLocalDevice(devId);
                                        mqtt.onlineStatusChanged(devId, true, getDps(devId));
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdded(String devId) {
                    if (!TextUtils.isEmpty(devId)) {
                        // Added devices enter the store; enabled ones are subscribed only if a
                        // channel already exists, so none is created here.
                        YuMeshStore.INSTANCE.addDevice(devId);
                        if (YuDeviceManager.INSTANCE.isEnabled(devId)) {
                            if (mqtt != null) {
                                mqtt.subscribe(devId);
                            }
                        }
                    }
                }
            };
        }

        // The same listener instance is registered with the device event center on every init
        // call.
        PluginManager.service(IThingDevicePlugin.class).getEventCenter().registerGlobalDevListener(devListener);

        // Subscribes this object to ForeGroundStatusModel and NetWorkStatusEventModel events.
        ThingSmartSdk.getEventBus().register(YuPlugin.this);

        L.i(TAG, "init success");
    }

    @Override
    public IYuChannel getMqttChannel() {
        // While no product is enabled this returns null and never creates a channel; every caller
        // in this class checks for null.
        if (!YuDeviceManager.INSTANCE.isAnyEnabled()) {
            L.i(TAG, "no yu product, do not start yu channel.");
            return null;
        }
        if (mqtt == null) {
            // The client id may be null here if no user service was found.
            mqtt = new YuMqttChannel(getClientId());
        }
        return mqtt;
    }

    @Override
    public void initYuChannelForBusiness(final SpaceInfo info) {
        // The space needs a mesh and non-empty devIds, but the set that gets subscribed comes from
        // getBindDevices, not from info.
        if (info == null || info.getMeshBean() == null || info.getDevIds().isEmpty()) {
            L.i(TAG, "initChannel: no mesh or devIds");
            return;
        }
        // Business mode makes later onMeshChanged calls return early; globalEnable(true) turns Yu
        // handling on for all devices.
        enableBusiness();
        globalEnable(true);
        registerMqttConnectCallback();

        YuDeviceManager.INSTANCE.getBindDevices(new YuDeviceManager.BindDevicesCallback() {
            @Override
            public void onResult(Set<String> bindDevIds) {
                if (bindDevIds.isEmpty()) {
                    L.i(TAG, "onMeshChanged: no support device");
                    return;
                }
                L.i(TAG, "onMeshChanged: support " + bindDevIds);
                initYuChannel(info.getMeshBean(), bindDevIds);
            }
        });
    }

    @Override
    public boolean isYuOnline(String devId) {
        // Returns false when no channel exists, without creating one.
        return mqtt != null && mqtt.isYuOnline(devId);
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void onEvent(ForeGroundStatusModel event) {
        if (L.getLogStatus()) {
            L.d(TAG, "OnForeGroundChange: " + event.isForeground());
        }
        if (event.isForeground()) {
            // minimum interval of 30 seconds between resyncs
            if (SystemClock.elapsedRealtime() - lastResetTimestamp < 30 * 1000) {
                L.d(TAG, "last reset time lower than 10 seconds.");
                return;
            }
            // The timestamp is updated before the channel check, so the throttle applies even when
            // no channel can be built.
            lastResetTimestamp = SystemClock.elapsedRealtime();
            IYuChannel channel = getMqttChannel();
            if (channel != null) {
                channel.subscribeAndSync();
            }
        }
    }

    @Override
    public void onEvent(NetWorkStatusEventModel event) {
        // Network changes are only logged; they trigger no resync.
        if (L.getLogStatus()) {
            L.d(TAG, "OnNetChange: " + event.isAvailable());
        }
    }

    /**
     * Declares no dependencies; the body is empty.
     */
    @Override
    public void dependencies() {

    }

}
