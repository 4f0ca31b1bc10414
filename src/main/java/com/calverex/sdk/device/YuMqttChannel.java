/*
 * Shares the devices' online state between app nodes and relays their reports and commands.
 * Outgoing events go through send, which stamps each message with this node, a rising sequence
 * number and version 1. Incoming messages arrive through the retain listener that start registers,
 * and hear handles them only for devices that subscribe has added. localOnline holds the devices
 * this node reaches itself, yuOnline holds those another node reports, and queries collects
 * answers during a one-second window.
 */
package com.calverex.sdk.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.yu.api.IYuChannel;
import com.calverex.sdk.yu.api.IYuNodeQueryListener;
import com.calverex.sdk.yu.api.bean.DeviceYuStatus;
import com.calverex.sdk.yu.api.bean.YuChannelDevStatusBean;
import com.calverex.sdk.yu.bean.YuMessage;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.android.mqtt.IThingMqttChannel;
import com.calverex.smart.android.mqtt.IThingMqttRetainChannelListener;
import com.calverex.smart.android.mqtt.MqttMessageBean;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The Yu channel over MQTT: the app nodes of one account share the state of the devices each of them
 * reaches locally. A Yu message is an MQTT message of protocol YU_PROTOCOL on the topic of the device
 * or mesh ("smart/mb/out/&lt;id&gt;"); its data is a YuMessage whose type is one of report, online,
 * sync, query, node, control, state, and whose "from" is the sending node (the client id).
 */
public class YuMqttChannel implements IYuChannel, IThingMqttRetainChannelListener {

    public static final int YU_PROTOCOL = 70;
    public static final long QUERY_WINDOW_MS = 1000;
    static final String TOPIC = "smart/mb/out/";
    private static final String TAG = "Yu_Channel";
    /**
     * A single daemon thread runs every query window, so pending windows fire in turn and do not
     * keep the process alive.
     */
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "yu-query");
        thread.setDaemon(true);
        return thread;
    });

    private final String nodeId;
    /**
     * incrementAndGet numbers the first message 1 and each later one one higher, across all
     * message types and devices.
     */
    private final AtomicLong seq = new AtomicLong();
    private final Set<String> subscribed = ConcurrentHashMap.newKeySet();
    private final Set<String> localOnline = ConcurrentHashMap.newKeySet();
    /** Devices online through another node: devId to that node. */
    private final Map<String, String> yuOnline = new ConcurrentHashMap<>();
    /** Open node queries: devId to the nodes heard so far. */
    private final Map<String, List<String>> queries = new ConcurrentHashMap<>();

    public YuMqttChannel(String clientId) {
        // Without a client id the node gets a random name, so its own messages can still be told
        // apart from those of other nodes.
        nodeId = clientId != null ? clientId : "node-" + UUID.randomUUID();
        // Registering in the constructor means a new channel hears messages at once; release
        // undoes this.
        start();
    }

    private static IThingMqttPlugin mqtt() {
        return PluginManager.service(IThingMqttPlugin.class);
    }

    private void send(String id, String type, List<YuChannelDevStatusBean> data, String target, Map<String, Object> ext,
                      IResultCallback callback) {
        YuMessage message = new YuMessage(YU_PROTOCOL, type);
        message.from = nodeId;
        message.target = target;
        message.seq = seq.incrementAndGet();
        message.v = 1;
        message.data = data;
        message.ext = ext;
        IThingMqttChannel channel = mqtt().getMqttChannelInstance();
        // The YuMessage is serialised and parsed back, so the channel receives it as a JSONObject.
        channel.sendDeviceMqttMessage(id, JSON.parseObject(JSON.toJSONString(message)), YU_PROTOCOL, callback);
    }

    private void send(String devId, String type, YuChannelDevStatusBean bean) {
        send(devId, type, Collections.singletonList(bean), null, null, null);
    }

    @Override
    public void sendDps(String devId, String dps, IResultCallback callback) {
        send(devId, "control", Collections.singletonList(new YuChannelDevStatusBean(devId, dps)), null, null, callback);
    }

    @Override
    public void offlineYuAndAddLocalDevice(String devId) {
        // A device this node reaches itself is no longer counted as reached through another node.
        yuOnline.remove(devId);
        localOnline.add(devId);
    }

    @Override
    public boolean isYuOnline(String devId) {
        return yuOnline.containsKey(devId);
    }

    @Override
    public boolean isLocalOnline(String devId) {
        return localOnline.contains(devId);
    }

    @Override
    public void queryOtherNodes(String devId, IYuNodeQueryListener listener) {
        List<String> nodes = new CopyOnWriteArrayList<>();
        // A new query for the same device replaces the list, so answers go to the newest query.
        queries.put(devId, nodes);
        send(devId, "query", new YuChannelDevStatusBean(devId));
        TIMER.schedule(() -> {
            // Removes the entry only if it still holds this query's list, so a newer query's list
            // survives. The listener then gets a copy of the nodes heard, on the main thread.
            queries.remove(devId, nodes);
            MainThreadPoster.post(() -> listener.onQueried(new ArrayList<>(nodes)));
        }, QUERY_WINDOW_MS, TimeUnit.MILLISECONDS);
    }

    @Override
    public DeviceYuStatus getStatus(String devId) {
        // The first flag is true when any node reaches the device; the second is true only when
        // this node does.
        return new DeviceYuStatus(isLocalOnline(devId) || isYuOnline(devId), isLocalOnline(devId));
    }

    @Override
    public void reportDps(String devId, String dps, Map<String, Long> dpsTimes) {
        YuChannelDevStatusBean bean = new YuChannelDevStatusBean(devId, dps);
        // The per-dp times go along as a JSON string, or as null when none are given.
        bean.dpsTime = dpsTimes == null ? null : JSON.toJSONString(dpsTimes);
        send(devId, "report", bean);
    }

    @Override
    public void sendYuState(String devId, int state) {
        send(devId, "state", Collections.singletonList(new YuChannelDevStatusBean(devId)), null,
                Collections.singletonMap("state", state), null);
    }

    /** Tells the other nodes that this node reaches the device, with its cached dps, or lost it. */
    @Override
    public void onlineStatusChanged(String devId, boolean online, String dps) {
        // Going online does not add the device to localOnline; offlineYuAndAddLocalDevice does
        // that.
        if (!online) {
            localOnline.remove(devId);
        }
        send(devId, "online", new YuChannelDevStatusBean(devId, dps, online));
    }

    @Override
    public void sync(String devId) {
        send(devId, "sync", new YuChannelDevStatusBean(devId));
    }

    @Override
    public void subscribe(String devId) {
        subscribed.add(devId);
        mqtt().getMqttServerInstance().subscribe(TOPIC + devId, null);
    }

    @Override
    public void subscribe(String devId, Set<String> abilities) {
        subscribe(devId);
        for (String id : abilities) {
            subscribe(id);
        }
    }

    @Override
    public void unsubscribe(String devId) {
        // Only the set changes. Incoming messages for the device are then skipped in
        // onMessageReceived.
        subscribed.remove(devId);
    }

    @Override
    public boolean isSubscribed(String devId) {
        return subscribed.contains(devId);
    }

    @Override
    public void removeLocal(String devId) {
        // The offline notice goes out only when the device was held as local.
        if (localOnline.remove(devId)) {
            send(devId, "online", new YuChannelDevStatusBean(devId, null, false));
        }
    }

    @Override
    public void start() {
        mqtt().getMqttChannelInstance().registerMqttRetainChannelListener(this);
    }

    @Override
    public void release() {
        mqtt().getMqttChannelInstance().unRegisterMqttRetainChannelListener(this);
        subscribed.clear();
        localOnline.clear();
        yuOnline.clear();
    }

    @Override
    public void subscribeAndSync() {
        // Subscribes again to each remembered device and asks the other nodes to resend their
        // state.
        for (String id : subscribed) {
            subscribe(id);
            sync(id);
        }
    }

    @Override
    public void onMessageReceived(MqttMessageBean bean) {
        if (bean.getProtocol() != YU_PROTOCOL || bean.getData() == null) {
            return;
        }
        YuMessage message = JSON.toJavaObject(bean.getData(), YuMessage.class);
        // Messages sent by this node are skipped, so its own events never change its state.
        if (Objects.equals(nodeId, message.from) || message.data == null) {
            return;
        }
        L.d(TAG, "heard " + message);
        for (YuChannelDevStatusBean status : message.data) {
            if (status.devId == null || !isSubscribed(status.devId)) {
                continue;
            }
            hear(message, status);
        }
    }

    private void hear(YuMessage message, YuChannelDevStatusBean status) {
        String devId = status.devId;
        switch (message.type) {
            case "report":
            case "online":
                if (!status.online) {
                    // Removing with the sender as the value clears the entry only when that node
                    // is the one recorded. Another node going offline leaves the entry alone.
                    yuOnline.remove(devId, message.from);
                    break;
                }
                // A device reached locally stays local, but a remote report still updates its dps.
                if (!isLocalOnline(devId)) {
                    yuOnline.put(devId, message.from);
                }
                if (status.dps != null) {
                    JSONObject report = new JSONObject();
                    report.put("devId", devId);
                    report.put("dps", JSON.parseObject(status.dps));
                    // The remote dps enter the device cache through its MQTT message entry, as if
                    // the device had reported them here.
                    DeviceCacheManager.getInstance().onMessageReceived(new MqttMessageBean(4, report, null, true));
                }
                break;
            case "sync":
                if (isLocalOnline(devId)) {
                    Map<String, Object> dps = DeviceCacheManager.getInstance().getDps(devId);
                    // Only a node that reaches the device itself answers a sync, sending its
                    // cached dps as an online event.
                    onlineStatusChanged(devId, true, dps == null ? null : JSON.toJSONString(dps));
                }
                break;
            case "query":
                // The answer is aimed at the asking node through target, and each node that hears
                // it checks that field.
                send(devId, "node", Collections.singletonList(new YuChannelDevStatusBean(devId)), message.from, null, null);
                break;
            case "node":
                List<String> nodes = queries.get(devId);
                // A node is counted only for an open query addressed to this node, and only once
                // even if it answers twice.
                if (nodeId.equals(message.target) && nodes != null && !nodes.contains(message.from)) {
                    nodes.add(message.from);
                }
                break;
            case "control":
                IThingBlePlugin ble = PluginManager.service(IThingBlePlugin.class);
                // Only a node that reaches the device itself and has the BLE plug-in carries out a
                // command, and errors are only logged.
                if (isLocalOnline(devId) && ble != null && status.dps != null) {
                    ble.getThingBleManager().publishDps(devId, status.dps, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            L.w(TAG, "control " + devId + " failed: " + code + " " + error);
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }
                break;
            default:
                L.d(TAG, message.type + " for " + devId);
        }
    }
}
