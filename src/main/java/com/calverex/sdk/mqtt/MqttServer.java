/*
 * Keeps one Paho MQTT client for subscribing topics and publishing device messages, created or
 * rebuilt inside the synchronized connect() whenever ThingSmartNetWork.mMqttUrl is set and differs
 * from the client's broker. Subscribe and send requests run on the ThingExecutor single-thread
 * executor, call connect() first, and report through answer() on the main thread. Paho calls back
 * into connectComplete, connectionLost and messageArrived, which reset the subscription record and
 * forward messages. The topics set records every topic requested, while subscribed records only
 * those confirmed on the current connection.
 */
package com.calverex.sdk.mqtt;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.android.mqtt.IThingMqttChannel;
import com.calverex.smart.android.mqtt.IThingMqttRetainChannelListener;
import com.calverex.smart.android.mqtt.MqttMessageBean;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.interior.mqtt.IMqttServerStatusCallback;
import com.calverex.smart.interior.mqtt.IThingMqttServer;
import com.calverex.smart.interior.mqtt.MqttConfigUtil;
import com.calverex.smart.interior.mqtt.MqttErrorCode;
import com.calverex.smart.sdk.api.IResultCallback;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The app's MQTT connection (Paho) to the broker at ThingSmartNetWork.mMqttUrl, made when first
 * used. Each message is JSON: {"protocol": n, "s": its id, "t": time, "data": {...}}. Messages to a
 * device go to "smart/mb/out/&lt;devId&gt;"; every message that arrives reaches the retain listeners
 * on the main thread.
 */
public class MqttServer implements IThingMqttServer, IThingMqttChannel, MqttCallbackExtended {

    private static final String TAG = MqttConfigUtil.MQTT_LOG_TAG + "server";
    private static final String DEVICE_OUT_TOPIC = "smart/mb/out/";
    /**
     * Upper bound for each blocking connect, disconnect, subscribe and publish wait.
     */
    private static final long TIMEOUT_MS = 5000;

    /**
     * Every topic ever requested; nothing removes entries, so they are subscribed again after each
     * new connection.
     */
    private final Set<String> topics = ConcurrentHashMap.newKeySet();
    /**
     * Topics confirmed on the current connection; cleared whenever a connection ends or starts,
     * because sessions are clean.
     */
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private final List<IThingMqttRetainChannelListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<IMqttServerStatusCallback> statusCallbacks = new CopyOnWriteArraySet<>();
    /**
     * Replaced only inside the synchronized connect(); isRealConnect reads it without the lock
     * through a local copy.
     */
    private MqttAsyncClient client;

    /**
     * Connects if not connected, subscribing every topic asked for so far; false when the broker
     * can't be reached.
     */
    private synchronized boolean connect() {
        // An already connected client is kept when no broker URL is set or when it already points
        // at that URL.
        if (client != null && client.isConnected()
                && (ThingSmartNetWork.mMqttUrl == null || client.getServerURI().equals(ThingSmartNetWork.mMqttUrl))) {
            return true;
        }
        if (ThingSmartNetWork.mMqttUrl == null) {
            return false;
        }
        try {
            if (client != null && !client.getServerURI().equals(ThingSmartNetWork.mMqttUrl)) {
                // The broker setting changed: the old connection is dropped for a new one.
                if (client.isConnected()) {
                    client.disconnectForcibly(TIMEOUT_MS);
                }
                client.close(true);
                client = null;
                // The new broker knows none of the old subscriptions.
                subscribed.clear();
            }
            if (client == null) {
                // Each new client gets a random client id.
                client = new MqttAsyncClient(ThingSmartNetWork.mMqttUrl, "android-" + UUID.randomUUID(), new MemoryPersistence());
                client.setCallback(this);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            // Clean sessions keep no subscriptions on the broker, which is why connectComplete
            // subscribes everything again.
            options.setCleanSession(true);
            options.setAutomaticReconnect(true);
            // Waits up to TIMEOUT_MS; a failure or timeout surfaces as MqttException and lands in
            // the catch.
            client.connect(options).waitForCompletion(TIMEOUT_MS);
            return true;
        } catch (MqttException | IllegalArgumentException e) {
            L.e(TAG, "connect to " + ThingSmartNetWork.mMqttUrl + " failed", e);
            // Paho's reason code when there is one, else the generic not-connected code.
            String code = e instanceof MqttException ? String.valueOf(((MqttException) e).getReasonCode())
                    : MqttErrorCode.MQTT_ERROR_CODE_NOT_CONNECT;
            MainThreadPoster.post(() -> {
                for (IMqttServerStatusCallback callback : statusCallbacks) {
                    callback.onConnectError(code, e.toString());
                }
            });
            return false;
        }
    }

    /**
     * Subscribes at QoS 1 to each recorded topic not yet confirmed; a topic that fails is logged
     * and stays out of subscribed, so a later call tries it again.
     */
    private void subscribeAll() {
        for (String topic : topics) {
            if (subscribed.contains(topic)) {
                continue;
            }
            try {
                client.subscribe(topic, 1).waitForCompletion(TIMEOUT_MS);
                subscribed.add(topic);
            } catch (MqttException e) {
                L.e(TAG, "subscribe " + topic + " failed", e);
            }
        }
    }

    /**
     * A null code means success; the callback always runs on the main thread, and a null callback
     * is ignored.
     */
    private static void answer(IResultCallback callback, String code, String message) {
        if (callback != null) {
            MainThreadPoster.post(() -> {
                if (code == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(code, message);
                }
            });
        }
    }

    @Override
    public void subscribe(String topic, IResultCallback callback) {
        // The topic is recorded before connecting, so even if this attempt fails it is subscribed
        // on a later connection.
        topics.add(topic);
        ThingExecutor.getInstance().executeSingleThread(() -> {
            if (!connect()) {
                answer(callback, MqttErrorCode.MQTT_ERROR_CODE_NOT_CONNECT, "mqtt not connected");
                return;
            }
            subscribeAll();
            // Success only if this topic's subscription went through; on failure the topic goes
            // back as the message.
            answer(callback, subscribed.contains(topic) ? null : MqttErrorCode.MQTT_ERROR_CODE_SUB_FAIL_GENERAL, topic);
        });
    }

    @Override
    public boolean isSubscribe(String topic) {
        return subscribed.contains(topic);
    }

    @Override
    public boolean isRealConnect() {
        MqttAsyncClient current = client;
        return current != null && current.isConnected();
    }

    @Override
    public void sendDeviceMqttMessage(String devId, Map<String, Object> data, int protocol, IResultCallback callback) {
        // Built on the caller's thread, so "s" and "t" reflect the call, not the moment of
        // publishing.
        JSONObject message = new JSONObject();
        message.put("protocol", protocol);
        message.put("s", UUID.randomUUID().toString());
        message.put("t", System.currentTimeMillis());
        message.put("data", data);
        ThingExecutor.getInstance().executeSingleThread(() -> {
            if (!connect()) {
                answer(callback, MqttErrorCode.MQTT_ERROR_CODE_NOT_CONNECT, "mqtt not connected");
                return;
            }
            try {
                // QoS 1, not retained, on the device's outgoing topic, e.g. "smart/mb/out/" +
                // devId.
                client.publish(DEVICE_OUT_TOPIC + devId, message.toJSONString().getBytes(StandardCharsets.UTF_8), 1, false)
                        .waitForCompletion(TIMEOUT_MS);
                answer(callback, null, null);
            } catch (MqttException e) {
                answer(callback, MqttErrorCode.MQTT_ERROR_CODE_PUB_FAIL_GENERAL, e.toString());
            }
        });
    }

    @Override
    public void registerMqttRetainChannelListener(IThingMqttRetainChannelListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unRegisterMqttRetainChannelListener(IThingMqttRetainChannelListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        L.i(TAG, "connected to " + serverURI + (reconnect ? " again" : ""));
        // Runs after every connection, whether first or automatic reconnect; the subscribing is
        // handed to the executor rather than done on Paho's callback thread.
        subscribed.clear();
        ThingExecutor.getInstance().executeSingleThread(this::subscribeAll);
        MainThreadPoster.post(() -> {
            for (IMqttServerStatusCallback callback : statusCallbacks) {
                callback.onConnectSuccess();
            }
        });
    }

    @Override
    public void registerMqttCallback(IMqttServerStatusCallback callback) {
        statusCallbacks.add(callback);
    }

    @Override
    public void connectionLost(Throwable cause) {
        L.w(TAG, "connection lost", cause);
        // Subscriptions are gone with the clean session; connectComplete restores them.
        subscribed.clear();
    }

    @Override
    public void messageArrived(String topic, MqttMessage mqttMessage) {
        JSONObject json;
        try {
            // A payload that fails to parse is logged and dropped.
            json = JSON.parseObject(new String(mqttMessage.getPayload(), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            L.w(TAG, "not a message on " + topic, e);
            return;
        }
        // The id of a message is the device it comes from: the topic's last part (smart/mb/in/<devId>).
        MqttMessageBean message = new MqttMessageBean(json.getIntValue("protocol"), json.getJSONObject("data"),
                topic.substring(topic.lastIndexOf('/') + 1), true);
        // Listeners hear each message on the main thread, in registration order.
        MainThreadPoster.post(() -> {
            for (IThingMqttRetainChannelListener listener : listeners) {
                listener.onMessageReceived(message);
            }
        });
    }

    /**
     * Publishing waits on its token, so there is nothing to do here.
     */
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
