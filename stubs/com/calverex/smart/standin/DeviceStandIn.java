/*
 * Device stand-in (devices are not rebuilt here): one device on the MQTT broker. It takes the
 * data points the app sends it (protocol 5 on "smart/mb/out/<devId>"), applies them, and reports
 * them back (protocol 4 on "smart/mb/in/<devId>"), as a device would.
 */
package com.calverex.smart.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class DeviceStandIn implements AutoCloseable {

    private final String devId;
    private final MqttClient client;
    private final Map<String, Object> dps = new ConcurrentHashMap<>();

    public DeviceStandIn(String brokerUrl, String devId) throws MqttException {
        this.devId = devId;
        client = new MqttClient(brokerUrl, "device-" + devId, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        client.connect(options);
        client.subscribe("smart/mb/out/" + devId, 1, (topic, message) -> {
            JSONObject json = JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8));
            JSONObject data = json.getJSONObject("data");
            if (json.getIntValue("protocol") == 5 && data != null && data.getJSONObject("dps") != null) {
                dps.putAll(data.getJSONObject("dps"));
                // Paho forbids publishing from its own callback thread.
                new Thread(() -> report(data.getJSONObject("dps"))).start();
            }
        });
    }

    /** The data points the device holds now. */
    public Map<String, Object> getDps() {
        return dps;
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
        client.disconnect();
        client.close();
    }
}
