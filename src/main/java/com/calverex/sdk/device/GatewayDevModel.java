package com.calverex.sdk.device;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.home.sdk.api.IDevModel;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A gateway's local scenes, commanded over MQTT on the gateway's topic. Adding or clearing a
 * Zigbee scene on sub-devices goes as protocol 205 ({"action": 1 add / 2 clear, "devId", "cids",
 * "gid", "sid"}), which the gateway answers with the same protocol; running a scene goes as
 * protocol 5 with "ctype" 4 and either "gid"/"sid" (Zigbee scene) or "sceneId" (new local scene).
 */
public class GatewayDevModel implements IDevModel {

    static final int PROTOCOL_ZIGBEE_SCENE = 205;
    static final int CTYPE_SCENE_EXECUTE = 4;

    private final String devId;

    /**
     * devId is the gateway, and every message of this model is sent to its topic.
     */
    public GatewayDevModel(String devId) {
        this.devId = devId;
    }

    @Override
    public void addZigBeeScene(List<String> cids, String gid, String sid, IResultCallback callback) {
        zigbeeScene(1, cids, gid, sid, callback);
    }

    @Override
    public void removeZigBeeScene(List<String> cids, String gid, String sid, IResultCallback callback) {
        zigbeeScene(2, cids, gid, sid, callback);
    }

    @Override
    public void localSceneExecute(String gid, String sid, IResultCallback callback) {
        Map<String, Object> data = execute();
        data.put("gid", gid);
        data.put("sid", sid);
        // Execution shares protocol 5 with data-point publishes. Only ctype 4 tells them apart.
        send(data, ThingDevice.PROTOCOL_DP_PUBLISH, callback);
    }

    @Override
    public void localSceneExecuteNew(String sceneId, IResultCallback callback) {
        // Sends the same message as sceneExecuteMqtt, carrying sceneId and no gid/sid.
        sceneExecuteMqtt(sceneId, callback);
    }

    @Override
    public void sceneExecuteMqtt(String sceneId, IResultCallback callback) {
        Map<String, Object> data = execute();
        data.put("sceneId", sceneId);
        send(data, ThingDevice.PROTOCOL_DP_PUBLISH, callback);
    }

    /**
     * Each call builds a fresh map, so callers add their keys without touching other requests.
     */
    private Map<String, Object> execute() {
        Map<String, Object> data = new HashMap<>();
        data.put("devId", devId);
        data.put("ctype", CTYPE_SCENE_EXECUTE);
        return data;
    }

    private void zigbeeScene(int action, List<String> cids, String gid, String sid, IResultCallback callback) {
        Map<String, Object> data = new HashMap<>();
        data.put("action", action);
        data.put("devId", devId);
        // cids goes as a list of the sub-device ids the scene covers.
        data.put("cids", cids);
        data.put("gid", gid);
        data.put("sid", sid);
        send(data, PROTOCOL_ZIGBEE_SCENE, callback);
    }

    private void send(Map<String, Object> data, int protocol, IResultCallback callback) {
        PluginManager.service(IThingMqttPlugin.class).getMqttChannelInstance()
                .sendDeviceMqttMessage(devId, data, protocol, callback);
    }
}
