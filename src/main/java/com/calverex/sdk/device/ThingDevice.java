/*
 * Wraps one device id for the app: it sends the device's data points and holds its listener.
 * publishDps reads the device and its local key from DeviceCacheManager. It then uses the first
 * usable link in a fixed order, so a device the hardware plug-in reaches over LAN is never sent
 * over BLE or MQTT. Listeners are registered in DeviceCacheManager under the device id.
 */
package com.calverex.sdk.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.hardware.enums.FrameTypeEnum;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.ble.IThingBleManager;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingBlueMeshPlugin;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.hardware.ThingLocalNormalControlBean;
import com.calverex.smart.interior.mqtt.MqttErrorCode;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDevice;

import java.util.HashMap;
import java.util.Map;

/**
 * One device of the cache. Data points go to it over its own link: a LAN connection the hardware
 * plug-in holds (a CONTROL frame {"dps"}), else its BLE link, else the BLE mesh (a mesh node), else
 * MQTT as protocol 5: {"devId", "dps"}.
 */
public class ThingDevice implements IThingDevice {

    static final int PROTOCOL_DP_PUBLISH = 5;
    static final String API_REMOVE = "thing.m.device.remove";

    private final String devId;
    /**
     * The listener this instance put in the cache, kept so it can be taken out again. Each
     * instance holds at most one.
     */
    private IDevListener listener;

    public ThingDevice(String devId) {
        this.devId = devId;
    }

    @Override
    public void publishDps(String dps, IResultCallback callback) {
        // The dps string must parse as a JSON object. A parse exception leaves values null, which
        // is reported below as bad dps.
        JSONObject values;
        try {
            values = JSON.parseObject(dps);
        } catch (RuntimeException e) {
            values = null;
        }
        DeviceRespBean device = DeviceCacheManager.getInstance().getDevRespBean(devId);
        if (device == null || values == null) {
            // When the dps is bad and the device is also missing, the bad dps message is the one
            // reported.
            callback.onError(MqttErrorCode.DEV_PUBLISH_ERROR, values == null ? "bad dps: " + dps : "no device " + devId);
            return;
        }
        IThingHardwarePlugin lan = PluginManager.service(IThingHardwarePlugin.class);
        HgwBean hgw = lan == null ? null : lan.getHardwareInstance().getDevId(devId);
        // A non-null HgwBean means the hardware plug-in holds a LAN connection for this id. Its
        // protocol version and the cached local key go with the frame.
        if (hgw != null) {
            JSONObject data = new JSONObject();
            data.put("dps", values);
            lan.getHardwareInstance().normalControl(new ThingLocalNormalControlBean().setDevId(devId).setData(data)
                    .setLpv(hgw.getVersion()).setLocalKey(device.getLocalKey())
                    .setFrameTypeEnum(FrameTypeEnum.CONTROL.getType()), callback);
            return;
        }
        IThingBlePlugin blePlugin = PluginManager.service(IThingBlePlugin.class);
        IThingBleManager ble = blePlugin == null ? null : blePlugin.getThingBleManager();
        if (ble != null && ble.isBleLocalOnline(devId)) {
            // BLE and the mesh take the caller's original dps string, while LAN and MQTT take the
            // parsed object.
            ble.publishDps(devId, dps, callback);
            return;
        }
        if (DeviceCacheManager.getInstance().getDev(devId).isBlueMesh()) {
            PluginManager.service(IThingBlueMeshPlugin.class).getBleMeshController().publishDps(devId, dps, callback);
            return;
        }
        // MQTT is the fallback when no local link took the dps.
        Map<String, Object> data = new HashMap<>();
        data.put("devId", devId);
        data.put("dps", values);
        PluginManager.service(IThingMqttPlugin.class).getMqttChannelInstance()
                .sendDeviceMqttMessage(devId, data, PROTOCOL_DP_PUBLISH, callback);
    }

    @Override
    public void registerDevListener(IDevListener listener) {
        // Removing the previous listener first keeps the cache from holding two listeners from
        // this instance.
        unRegisterDevListener();
        this.listener = listener;
        DeviceCacheManager.getInstance().addDevListener(devId, listener);
    }

    @Override
    public void unRegisterDevListener() {
        if (listener != null) {
            DeviceCacheManager.getInstance().removeDevListener(devId, listener);
            listener = null;
        }
    }

    /**
     * Asks the cloud to remove the device, then forgets it.
     */
    @Override
    public void removeDevice(IResultCallback callback) {
        ApiParams params = new ApiParams(API_REMOVE, "1.0");
        params.putPostData("devId", devId);
        new Business().asyncRequestBoolean(params, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, Boolean result, String apiName) {
                // The device leaves the local cache only after the cloud call succeeds. On failure
                // the cache is untouched, and the caller gets the error code and message.
                DeviceCacheManager.getInstance().removeDev(devId);
                callback.onSuccess();
            }
        });
    }

    /**
     * The action goes to this device (the infrared gateway) as protocol 5 with the sub-device as
     * "cid", and the state the sub-device should report as "reportDps".
     */
    @Override
    public void infraredPublishDps(String subDeviceId, String actionDps, String reportDps, IResultCallback callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("devId", devId);
        data.put("cid", subDeviceId);
        data.put("dps", JSON.parseObject(actionDps));
        // A null reportDps is stored as a null value in the message map.
        data.put("reportDps", reportDps == null ? null : JSON.parseObject(reportDps));
        PluginManager.service(IThingMqttPlugin.class).getMqttChannelInstance()
                .sendDeviceMqttMessage(devId, data, PROTOCOL_DP_PUBLISH, callback);
    }
}
