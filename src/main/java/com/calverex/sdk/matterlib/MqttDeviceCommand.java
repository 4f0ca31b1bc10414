package com.calverex.sdk.matterlib;

import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.presenter.pipeline.ThingMatterCommandMonitor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * Sends commands to a device through the cloud: an MQTT message of protocol 64 to the device; its
 * reply comes back as protocol 65 with the same seq, through ThingMatterCommandMonitor.
 */
public class MqttDeviceCommand extends MatterPipeline2 implements IThingDataCallback<String> {
    public static final int PROTOCOL_MATTER_COMMAND = 64;

    public MqttDeviceCommand(String devId) {
        super(devId);
    }

    /** Whether the cloud has the device online. */
    public static boolean isDeviceOnline(String devId) {
        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
        DeviceBean bean = plugin == null ? null : plugin.getDevListCacheManager().getDev(devId);
        return bean != null && bean.isCloudOnline();
    }

    @Override
    public String getPipelineName() {
        return CommunicationEnum.MQTT.name();
    }

    @Override
    public boolean isAvailable() {
        return isDeviceOnline(devId);
    }

    @Override
    public int getPipelineType() {
        return CommunicationEnum.MQTT.getType();
    }

    @Override
    public void sendRequest(String name, JSONObject data, IThingDataCallback<String> callback) {
        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
        if (plugin == null) {
            if (callback != null) {
                callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device plugin missing");
            }
            return;
        }
        JSONObject inner = data.getJSONObject("data");
        String seq = inner == null ? null : inner.getString("seq");
        plugin.getMqttChannelInstance().sendDeviceMqttMessage(devId, data, PROTOCOL_MATTER_COMMAND, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                L.e(LOG_TAG, "sendCommand fail by mqtt code: " + code + ", error: " + error);
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onSuccess() {
                if (seq != null) {
                    ThingMatterCommandMonitor.INSTANCE.registerCommandListener(seq, MqttDeviceCommand.this);
                }
            }
        });
    }

    @Override
    public void onSuccess(String result) {
        IThingDataCallback<String> callback = this.pendingCallback;
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(String errorCode, String errorMessage) {
        IThingDataCallback<String> callback = this.pendingCallback;
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
        }
    }
}
