/*
 * Bridges LAN devices to the device cache. init registers this plug-in as device and state
 * listener and then starts discovery. onFind connects each found device whose local key the device
 * cache holds, and onDevUpdate keeps the online map and fails the pending queries of a device that
 * drops. query parks a callback under devId/frameType until onDevResponse answers it. STATUS
 * frames are parsed as JSON and fed to the device cache as protocol-4 messages.
 */
package com.calverex.sdk.hardware;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.DeviceCacheManager;
import com.calverex.sdk.hardware.bean.HResponse;
import com.calverex.sdk.hardware.enums.FrameTypeEnum;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.ThingUtil;
import com.calverex.smart.android.device.ThingNetworkApi;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.android.mqtt.MqttMessageBean;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.config.HardwareConfig;
import com.calverex.smart.config.IThingAPDirectlyConfig;
import com.calverex.smart.config.ThingApDirectlyReduceConfig;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.device.IThingHardwareOnlineStatusListener;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.hardware.IThingHardware;
import com.calverex.smart.interior.hardware.IThingHardwareBusiness;
import com.calverex.smart.interior.hardware.IThingHardwareResultCallback;
import com.calverex.smart.interior.hardware.ThingLocalNormalControlBean;
import com.calverex.smart.interior.hardware.builder.ThingQueryInfoBuilder;
import com.calverex.smart.sdk.api.IResultCallback;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The hardware plug-in. It starts LAN discovery, connects each found device that the device cache
 * holds (with its local key), keeps the devices online on the LAN, sends them commands, and hands
 * their data-point reports to the device cache as protocol-4 reports.
 */
@ThingComponentsService(IThingHardwarePlugin.class)
public class ThingHardwarePlugin extends AbstractComponentService
        implements IThingHardwarePlugin, IThingHardware, LanDeviceListener, LanDeviceStateListener {

    private static final String TAG = "ThingHardwarePlugin";
    private static final int PROTOCOL_DP_REPORT = 4;

    /**
     * Maps gwId to the HgwBean of a device whose connection is up; filled by onDevUpdate and by
     * putHgwBean.
     */
    private final Map<String, HgwBean> online = new ConcurrentHashMap<>();
    private final List<IThingHardwareOnlineStatusListener> onlineListeners = new CopyOnWriteArrayList<>();
    /**
     * Pending queries keyed devId + "/" + frame type, so a device has at most one pending query
     * per type, and a newer query replaces the older callback.
     */
    private final Map<String, IThingHardwareResultCallback> queries = new ConcurrentHashMap<>();

    @Override
    public void dependencies() {
        dependsOn(IThingDevicePlugin.class);
    }

    @Override
    public void init(Application application) {
        // Listeners are added before startService, so the first discovery packet already reaches
        // onFind.
        LanDeviceManager.getInstance().addDeviceListener(this);
        LanDeviceManager.getInstance().addStateListener(this);
        LanDeviceManager.getInstance().startService(application);
    }

    @Override
    public IThingHardware getHardwareInstance() {
        return this;
    }

    @Override
    public IThingAPDirectlyConfig getApDirectlyConfig() {
        return ThingApDirectlyReduceConfig.getInstance();
    }

    @Override
    public HgwBean getDevId(String devId) {
        // A null id returns null at once, because ConcurrentHashMap.get throws on a null key.
        return devId == null ? null : online.get(devId);
    }

    @Override
    public void putHgwBean(String devId, HgwBean hgwBean) {
        online.put(devId, hgwBean);
    }

    @Override
    public void normalControl(ThingLocalNormalControlBean bean, IResultCallback callback) {
        byte[] data = bean.getData() == null ? new byte[0] : bean.getData().toJSONString().getBytes(StandardCharsets.UTF_8);
        if (!ThingUtil.checkHgwVersion(bean.getLpv(), HardwareConfig.VERSION_3_4)) {
            // The data is encrypted here when checkHgwVersion against 3.4 fails. A missing key or
            // an AES failure leaves null, which is answered below as error -1 without sending.
            data = bean.getLocalKey() == null ? null : LanFrame.encrypt(data, bean.getLocalKey());
        }
        if (data == null) {
            callback.onError("-1", "no usable local key for " + bean.getDevId());
            return;
        }
        // The callback only tells whether the frame was written; the device's own reply arrives
        // later through onDevResponse.
        LanDeviceManager.getInstance().sendCommand(bean.getDevId(), bean.getFrameType(), data, new LanCommandCallback() {
            @Override
            public void onError(String code, String error) {
                callback.onError(code, error);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
            }
        });
    }

    @Override
    public void registerOnlineStatusListener(IThingHardwareOnlineStatusListener listener) {
        // This is a plain add, so a listener registered twice is called twice.
        onlineListeners.add(listener);
    }

    @Override
    public void onFind(List<HgwBean> hgwBeans) {
        for (HgwBean hgw : hgwBeans) {
            String localKey = localKey(hgw.getGwId());
            // Devices without a cached local key are ignored, and connected ones are not
            // reconnected. Retries 0 means one connect attempt per discovery packet.
            if (localKey != null && !LanDeviceManager.getInstance().isConnected(hgw.getGwId())) {
                LanDeviceManager.getInstance().addHgw(hgw, localKey, 0);
            }
        }
    }

    @Override
    public void onDevUpdate(HgwBean hgwBean, boolean isOnline) {
        if (isOnline) {
            online.put(hgwBean.getGwId(), hgwBean);
        } else {
            online.remove(hgwBean.getGwId());
            for (String key : queries.keySet()) {
                // The slash keeps device "ab" from matching the keys of device "abc".
                if (key.startsWith(hgwBean.getGwId() + "/")) {
                    IThingHardwareResultCallback query = queries.remove(key);
                    if (query != null) {
                        query.onError("-1", "device went offline: " + hgwBean.getGwId());
                    }
                }
            }
        }
        for (IThingHardwareOnlineStatusListener listener : onlineListeners) {
            listener.onDeviceOnlineStatusUpdate(hgwBean, isOnline);
        }
    }

    /** LAN queries of a frame type; a device's reply of that type answers the query's callback. */
    @Override
    public IThingHardwareBusiness getHardwareBusinessInstance() {
        // Three nested lambdas: nothing is sent until the method of the innermost object is
        // called, and that call runs query with the builder.
        return () -> builder -> () -> query(builder);
    }

    private void query(ThingQueryInfoBuilder b) {
        byte[] data = b.data == null ? new byte[0] : JSON.toJSONString(b.data).getBytes(StandardCharsets.UTF_8);
        if (!ThingUtil.checkHgwVersion(b.lpv, HardwareConfig.VERSION_3_4)) {
            data = b.localKey == null ? null : LanFrame.encrypt(data, b.localKey);
        }
        if (data == null) {
            b.resultCallback.onError("-1", "no usable local key for " + b.deviceId);
            return;
        }
        String key = b.deviceId + "/" + b.frameType;
        // The callback is parked before sending, so a fast reply cannot arrive before its key
        // exists.
        queries.put(key, b.resultCallback);
        LanDeviceManager.getInstance().sendCommand(b.deviceId, b.frameType, data, new LanCommandCallback() {
            @Override
            public void onError(String code, String error) {
                // The remove means the callback is answered at most once. If a reply or offline
                // handling already took the key, this error is dropped.
                if (queries.remove(key) != null) {
                    b.resultCallback.onError(code, error);
                }
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    @Override
    public void onDevResponse(HResponse response) {
        if (response.getDataBinary() == null) {
            return;
        }
        byte[] plain = response.getDataBinary();
        // This mirrors the encryption choice in normalControl and query: data is decrypted under
        // the cached local key when checkHgwVersion against 3.4 fails.
        if (!ThingUtil.checkHgwVersion(response.getVersion(), HardwareConfig.VERSION_3_4)) {
            String localKey = localKey(response.getGwId());
            plain = localKey == null ? null : ThingNetworkApi.parseAesData(plain, localKey);
        }
        // Any frame other than STATUS is treated as a reply, and it answers and removes the
        // pending query of that device and type, if there is one.
        if (response.getType() != FrameTypeEnum.STATUS.getType()) {
            IThingHardwareResultCallback query = queries.remove(response.getGwId() + "/" + response.getType());
            // The device code wins: a nonzero code fails the query even when the data decrypted.
            if (query != null && response.getCode() != 0) {
                query.onError(String.valueOf(response.getCode()), "the device refused the frame");
            } else if (query != null && plain == null) {
                query.onError("-1", "unreadable reply from " + response.getGwId());
            } else if (query != null) {
                query.onSuccess(false, plain);
            }
            // The device cache hears every reply, queried or not, with success only for code 0 and
            // readable data, and with empty bytes in place of null.
            DeviceCacheManager.getInstance().dispatchHardwareResponse(response.getGwId(), response.getType(), response.getCode() == 0 && plain != null,
                    plain == null ? new byte[0] : plain);
            return;
        }
        try {
            JSONObject report = plain == null ? null : JSON.parseObject(new String(plain, StandardCharsets.UTF_8));
            if (report == null) {
                L.w(TAG, "unreadable report from " + response.getGwId());
                return;
            }
            // The connection's device id overwrites any devId the device put in its report.
            report.put("devId", response.getGwId());
            DeviceCacheManager.getInstance().onMessageReceived(new MqttMessageBean(PROTOCOL_DP_REPORT, report, null, false));
        } catch (RuntimeException e) {
            L.w(TAG, "bad report from " + response.getGwId() + ": " + e);
        }
    }

    private static String localKey(String devId) {
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        // Returns null when the device plug-in is not registered or its cache has no such device.
        // onFind then skips the device, and decryption yields null.
        DeviceRespBean device = devices == null ? null : devices.getDevListCacheManager().getDevRespBean(devId);
        return device == null ? null : device.getLocalKey();
    }
}
