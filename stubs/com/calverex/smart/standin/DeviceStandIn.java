/*
 * Device stand-in (devices are not rebuilt here): one device on the MQTT broker. It takes the
 * data points the app sends it (protocol 5 on "smart/mb/out/<devId>"), applies them, and reports
 * them back (protocol 4 on "smart/mb/in/<devId>"), as a device would. It answers requests
 * (protocol 64, {"reqType", "data"}) with {"devId", "reqType", "data"}: as a gateway, the upgrade
 * type of a sub-device it knows ("subdevCommType"); its Wi-Fi signal ("wifiSignal"); and the
 * service exchange as devices on one LAN (the stand-ins of this process) would: a discovery finds
 * the other stand-ins offering the service ("svcNotify"), a confirm or cancel is acknowledged
 * ("svcConfirmAck", "svcCancelAck"), and a sync tells which servers offer the service ("svcResp").
 * As a Thread border router (setThreadNetwork(..)) it answers a thread_network_params_req with
 * protocol 65, {"devId", "data": {"reqType": "thread_network_params_rsp", "data": <network, the
 * request's seq and command, success>}}.
 */
package com.calverex.smart.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceStandIn implements AutoCloseable {

    private final String devId;
    private final MqttClient client;
    private static final Map<String, DeviceStandIn> LAN = new ConcurrentHashMap<>();

    private final Map<String, Object> dps = new ConcurrentHashMap<>();
    private final Map<String, Integer> subDeviceOtaTypes = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> services = new ConcurrentHashMap<>();
    private volatile int wifiSignal = -50;
    private volatile JSONObject threadNetwork;
    private final List<JSONObject> heard = new java.util.concurrent.CopyOnWriteArrayList<>();

    public DeviceStandIn(String brokerUrl, String devId) throws MqttException {
        this.devId = devId;
        client = new MqttClient(brokerUrl, "device-" + devId, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client.connect(options);
        client.subscribe("smart/mb/out/" + devId, 1, (topic, message) -> {
            JSONObject json = JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8));
            heard.add(json);
            JSONObject data = json.getJSONObject("data");
            if (json.getIntValue("protocol") == 5 && data != null && data.getJSONObject("dps") != null) {
                dps.putAll(data.getJSONObject("dps"));
                // Paho forbids publishing from its own callback thread.
                new Thread(() -> report(data.getJSONObject("dps"))).start();
            } else if (json.getIntValue("protocol") == 64 && data != null) {
                new Thread(() -> answer(data.getString("reqType"), data.getJSONObject("data"))).start();
            }
        });
        LAN.put(devId, this);
    }

    /** The data points the device holds now. */
    public Map<String, Object> getDps() {
        return dps;
    }

    /** Every message the app sent the device, in order. */
    public List<JSONObject> getHeard() {
        return heard;
    }

    /** As a gateway: its sub-device with that node id is upgraded by that type (1: directly). */
    public void setSubDeviceOtaType(String cid, int type) {
        subDeviceOtaTypes.put(cid, type);
    }

    public void setWifiSignal(int wifiSignal) {
        this.wifiSignal = wifiSignal;
    }

    /** As a Thread border router: the network (dataSet, extendedPanId, cloudBind) it tells of. */
    public void setThreadNetwork(JSONObject network) {
        threadNetwork = network;
    }

    /** Offers the service, with that description, to the other devices. */
    public void offerService(String service, JSONObject desc) {
        services.put(service, desc);
    }

    private void answer(String reqType, JSONObject request) {
        JSONObject data = new JSONObject();
        String answerType = reqType;
        if ("subdevCommType".equals(reqType)) {
            Integer type = subDeviceOtaTypes.get(request.getString("cid"));
            if (type == null) {
                return;
            }
            data.put("cid", request.getString("cid"));
            data.put("type", type);
        } else if ("wifiSignal".equals(reqType)) {
            data.put("signal", String.valueOf(wifiSignal));
        } else if ("thread_network_params_req".equals(reqType) && threadNetwork != null) {
            JSONObject network = new JSONObject(threadNetwork);
            network.put("seq", request.getString("seq"));
            network.put("command", request.getString("command"));
            network.put("success", true);
            JSONObject rsp = new JSONObject();
            rsp.put("reqType", "thread_network_params_rsp");
            rsp.put("data", network);
            data.put("devId", devId);
            data.put("data", rsp);
            send(65, data);
            return;
        } else if ("svcDiscovery".equals(reqType)) {
            String service = request.getString("service");
            for (DeviceStandIn server : LAN.values()) {
                if (server != this && server.services.containsKey(service)) {
                    JSONObject info = new JSONObject();
                    info.put("service", service);
                    info.put("desc", server.services.get(service));
                    info.put("ip", "127.0.0.1");
                    info.put("client", devId);
                    info.put("server", server.devId);
                    sendAnswer("svcNotify", info);
                }
            }
            return;
        } else if ("svcConfirm".equals(reqType)) {
            answerType = "svcConfirmAck";
            data.put("service", request.getString("service"));
            data.put("token", request.getString("token"));
        } else if ("svcCancel".equals(reqType)) {
            answerType = "svcCancelAck";
            data = request;
        } else if ("svcSync".equals(reqType)) {
            answerType = "svcResp";
            String service = request.getString("service");
            List<JSONObject> servers = new ArrayList<>();
            for (String server : request.getJSONArray("servers").toJavaList(String.class)) {
                DeviceStandIn found = LAN.get(server);
                JSONObject status = new JSONObject();
                status.put("devId", server);
                status.put("stat", found != null && found.services.containsKey(service) ? 1 : 0);
                servers.add(status);
            }
            data.put("service", service);
            data.put("servers", servers);
        } else {
            return;
        }
        sendAnswer(answerType, data);
    }

    private void sendAnswer(String reqType, JSONObject answer) {
        JSONObject data = new JSONObject();
        data.put("devId", devId);
        data.put("reqType", reqType);
        data.put("data", answer);
        send(64, data);
    }

    /** Sends a report of these data points, as a device does when its state changes. */
    public void report(Map<String, Object> changed) {
        JSONObject data = new JSONObject();
        data.put("devId", devId);
        data.put("dps", changed);
        send(4, data);
    }

    /** Sends any message of the device's own, of that protocol. */
    public void send(int protocol, JSONObject data) {
        JSONObject message = new JSONObject();
        message.put("protocol", protocol);
        message.put("s", UUID.randomUUID().toString());
        message.put("t", System.currentTimeMillis());
        message.put("data", data);
        try {
            client.publish("smart/mb/in/" + devId, message.toJSONString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void close() throws MqttException {
        LAN.remove(devId, this);
        client.disconnect();
        client.close();
    }
}
