package com.calverex.sdk.scenelib;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.Collections;
import java.util.Map;

/**
 * Runs one Zigbee local-scene configuration task: the sub-device (entityId) joins the scene
 * ("gid", "sid" of the task's data) on its gateway, told over the gateway's MQTT channel.
 */
public class SceneTaskExecutor {

    /**
     * Fails at once with PARAM_ERROR, and sends nothing to the gateway, if the device is not known
     * or data lacks "gid" or "sid".
     */
    public void execute(String entityId, Map<String, Object> data, IResultCallback callback) {
        IThingDevicePlugin plugin = PluginManager.service(IThingDevicePlugin.class);
        DeviceBean device = plugin.getThingSmartDeviceInstance().getDev(entityId);
        Object gid = data == null ? null : data.get("gid");
        Object sid = data == null ? null : data.get("sid");
        if (device == null || gid == null || sid == null) {
            callback.onError("PARAM_ERROR", "no device or scene for " + entityId);
            return;
        }
        // A sub-device is addressed on its gateway by its node id; if it has none, its device id
        // is used.
        String cid = device.getNodeId() != null ? device.getNodeId() : device.getDevId();
        // The model is looked up by the device's communication id, so the command goes out on that
        // channel. gid and sid are sent as strings, whatever their type in data.
        plugin.getDevModel(ThingBaseSdk.getApplication(), device.getCommunicationId())
                .addZigBeeScene(Collections.singletonList(cid), String.valueOf(gid), String.valueOf(sid), callback);
    }
}
