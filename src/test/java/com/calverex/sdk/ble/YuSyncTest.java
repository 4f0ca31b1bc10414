/*
 * Robolectric tests of the Yu plug-in on this app, which signs in as node "nodeA", talking to a
 * second node "nodeB" played by a Paho MQTT client on the BrokerRule broker. Node B subscribes to
 * a device's smart/mb/out topic and keeps the data object of every protocol-70 message in nodeB,
 * while fromNodeB publishes protocol-70 messages back on that topic for Yu to hear. Each test
 * signs in, sets up its device and calls yuWithNodeB, which assigns the yu and other fields that
 * close needs afterwards. The test then drives an event and asserts on the message types that
 * nodeA sent.
 */
package com.calverex.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.yu.api.IYuPlugin;
import com.calverex.smart.android.ble.IThingBleManager;
import com.calverex.smart.android.ble.builder.BleConnectBuilder;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.mqtt.IMqttServerStatusCallback;
import com.calverex.smart.interior.mqtt.IThingMqttServer;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.standin.BleDeviceStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Yu between this app (node "nodeA") and another app node on the broker ("nodeB", a Paho client). */
@RunWith(RobolectricTestRunner.class)
public class YuSyncTest {

    @Rule
    public final CloudRule rule = new CloudRule();
    @Rule
    public final BrokerRule broker = new BrokerRule();

    /**
     * Inner data objects of the protocol-70 messages node B heard, in arrival order; copy-on-write
     * because the Paho callback thread appends while the test thread reads it inside Heard.until.
     */
    private final List<JSONObject> nodeB = new CopyOnWriteArrayList<>();
    /**
     * Outcomes of callback, "ok" or "error <code>", so a test can wait until any result has
     * arrived and check there was exactly one.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final IResultCallback callback = new IResultCallback() {
        @Override
        public void onError(String code, String error) {
            heard.add("error " + code);
        }

        @Override
        public void onSuccess() {
            heard.add("ok");
        }
    };
    /** Its own device: the BLE plug-in keeps its links for the JVM. */
    private MqttClient other;
    private IYuPlugin yu;

    /**
     * Runs after every test and relies on yuWithNodeB having set yu and other; Yu is disabled
     * before it is released, then node B leaves the broker.
     */
    @After
    public void close() throws Exception {
        yu.globalEnable(false);
        yu.release();
        other.disconnect();
    }

    /**
     * Publishes as node B, QoS 1 and not retained. Node B is also subscribed to this topic, so its
     * own messages land in nodeB too, and typesFromA filters them out.
     */
    private void fromNodeB(String type, String target, String dps, boolean online) throws Exception {
        // Inner Yu message: protocol 70 from nodeB, with the type, target and one data entry added
        // below, always for devId "lamp" whatever the caller syncs.
        JSONObject yuMessage = JSON.parseObject("{\"protocol\":70,\"from\":\"nodeB\",\"v\":1}");
        yuMessage.put("type", type);
        yuMessage.put("target", target);
        // online is concatenated into the JSON text, so true gives
        // [{"devId":"lamp","online":true}].
        yuMessage.put("data", JSON.parseArray("[{\"devId\":\"lamp\",\"online\":" + online + "}]"));
        // dps goes in as a string, not a parsed object; for example "{\"4\":\"eco\"}" is sent as
        // that text.
        yuMessage.getJSONArray("data").getJSONObject(0).put("dps", dps);
        // Outer envelope, also marked protocol 70, whose data is the Yu message; node B's own
        // subscriber unwraps exactly this shape.
        JSONObject message = new JSONObject();
        message.put("protocol", 70);
        message.put("data", yuMessage);
        other.publish("smart/mb/out/lamp", message.toJSONString().getBytes(StandardCharsets.UTF_8), 1, false);
    }

    private List<String> typesFromA() {
        // Types of the messages this node sent, in the order node B heard them, leaving out node
        // B's own publishes.
        return nodeB.stream().filter(m -> "nodeA".equals(m.getString("from"))).map(m -> m.getString("type")).toList();
    }

    /** Node B on the broker hears the device's topic; Yu on this node syncs the device. */
    private void yuWithNodeB(String devId) throws Exception {
        // In-memory persistence, so nothing about node B's session is written to disk between
        // tests.
        other = new MqttClient(broker.url, "nodeB", new MemoryPersistence());
        other.connect();
        other.subscribe("smart/mb/out/" + devId, (topic, message) -> {
            JSONObject json = JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8));
            // Only protocol-70 messages are kept, and only their data object, which is what
            // typesFromA and the assertions read.
            if (json.getIntValue("protocol") == 70) {
                nodeB.add(json.getJSONObject("data"));
            }
        });

        // Yu is enabled globally, product pBle is allowed, and then the device is synced; the sync
        // is what makes this node subscribe the device topic.
        yu = PluginManager.service(IYuPlugin.class);
        yu.globalEnable(true);
        yu.setEnabledPid("pBle");
        yu.syncYuDevice(devId);
        // Waiting for the subscribe matters because the broker delivers a non-retained message
        // only to current subscribers, so a fromNodeB call made earlier could be lost.
        Heard.until(() -> PluginManager.service(IThingMqttPlugin.class).getMqttServerInstance().isSubscribe("smart/mb/out/" + devId));
    }

    @Test
    public void comingToTheForegroundResyncsTheDevices() throws Exception {
        // Each test signs in first; the node name given here is the "from" that typesFromA filters
        // on.
        SignInStandIn.get().login("nodeA", "86");
        // Yu resyncs at most once in 30 s from its start.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(31));
        // The broker connection comes first, so that Yu's sync on connect has no device yet.
        boolean[] connected = new boolean[1];
        IThingMqttServer server = PluginManager.service(IThingMqttPlugin.class).getMqttServerInstance();
        server.registerMqttCallback(new IMqttServerStatusCallback() {
            @Override
            public void onConnectSuccess() {
                connected[0] = true;
            }

            @Override
            public void onConnectError(String errorCode, String errorMsg) {
            }
        });
        // This subscribe is made with no callback, and the test then waits for onConnectSuccess
        // before any Yu device exists.
        server.subscribe("smart/mb/in/heater", null);
        Heard.until(() -> connected[0]);
        yuWithNodeB("heater");
        // This first sync comes from syncYuDevice; clearing afterwards means the wait below can
        // only be satisfied by a new sync.
        Heard.until(() -> typesFromA().contains("sync"));
        nodeB.clear();

        // Building and setting up an Activity puts the app in the foreground, which should make Yu
        // sync its devices again.
        Robolectric.buildActivity(Activity.class).setup();
        Heard.until(() -> typesFromA().contains("sync"));
        // The first message after the clear carries the synced device, here the only one, heater.
        assertEquals("heater", nodeB.get(0).getJSONArray("data").getJSONObject(0).getString("devId"));
    }

    @Test
    public void afterAConnectErrorTheDeviceIsHeardAgain() throws Exception {
        SignInStandIn.get().login("nodeA", "86");
        yuWithNodeB("lamp");
        // The sync of syncYuDevice and the one on connect are sent before the broker changes.
        Heard.until(() -> typesFromA().size() == 2);
        // A broker setting nothing listens on: the connection is dropped and the new one fails;
        // the subscribe is answered after Yu has heard the connect error.
        ThingSmartNetWork.mMqttUrl = "tcp://127.0.0.1:1";
        IThingMqttServer server = PluginManager.service(IThingMqttPlugin.class).getMqttServerInstance();
        // With the broker URL pointing at a closed port, this subscribe ends in onError or
        // onSuccess, and either one is recorded in heard.
        server.subscribe("smart/mb/in/lamp", callback);
        Heard.until(() -> !heard.isEmpty());

        // With the real broker URL back, a fresh sync has to subscribe the device topic again
        // before node B's message can be heard.
        ThingSmartNetWork.mMqttUrl = broker.url;
        yu.syncYuDevice("lamp");
        Heard.until(() -> server.isSubscribe("smart/mb/out/lamp"));
        // Node B reports lamp online; isYuOnline turning true shows the message arrived over the
        // new connection.
        fromNodeB("online", null, null, true);
        Heard.until(() -> yu.isYuOnline("lamp"));
    }

    @Test
    public void aBleLinkComingAndGoingIsToldToTheOtherNodes() throws Exception {
        SignInStandIn.get().login("nodeA", "86");
        BleHost.on();
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        // Products come from BleDeviceTest.PRODUCTS; fan uses product pBle, the pid that
        // yuWithNodeB enables, and its mac is where the BLE peer is attached.
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray(BleDeviceTest.PRODUCTS, ProductBean.class));
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                "[{\"devId\":\"fan\",\"productId\":\"pBle\",\"productVer\":\"1.0\",\"mac\":\"A0:00:00:00:00:0A\"}]", DeviceRespBean.class));
        // Yu starts before the BLE link exists, so the link coming up and going down are both
        // changes that Yu must announce.
        yuWithNodeB("fan");
        BleHost.attach("A0:00:00:00:00:0A", new BleDeviceStandIn(null, Map.of()));

        PluginManager.service(IThingBlePlugin.class).getThingBleManager()
                .connectBleDevice(Collections.singletonList(new BleConnectBuilder().setDevId("fan")));
        // After the BLE connect, Yu should tell node B that fan is online and mark it local-online
        // on its MQTT channel.
        Heard.until(() -> typesFromA().contains("online"));
        assertTrue(yu.getMqttChannel().isLocalOnline("fan"));
        BleHost.drop("A0:00:00:00:00:0A");
        // Counts every "online" message, because node B publishes nothing in this test; the second
        // one follows the drop.
        Heard.until(() -> nodeB.stream().filter(m -> "online".equals(m.getString("type"))).count() == 2);
        assertFalse(yu.getMqttChannel().isLocalOnline("fan"));
        List<Boolean> told = nodeB.stream().filter(m -> "online".equals(m.getString("type")))
                .map(m -> m.getJSONArray("data").getJSONObject(0).getBoolean("online")).toList();
        // The two announcements carry online true and then false, in that order.
        assertEquals(List.of(true, false), told);
    }

    @Test
    public void localDpsAreRelayedAndOtherNodesAnswer() throws Exception {
        SignInStandIn.get().login("nodeA", "86");
        BleHost.on();
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray(BleDeviceTest.PRODUCTS, ProductBean.class));
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                "[{\"devId\":\"lamp\",\"productId\":\"pBle\",\"productVer\":\"1.0\",\"mac\":\"A0:00:00:00:00:09\"}]", DeviceRespBean.class));
        IThingBleManager ble = PluginManager.service(IThingBlePlugin.class).getThingBleManager();
        BleHost.attach("A0:00:00:00:00:09", new BleDeviceStandIn(null, Map.of()));
        // The BLE link is made before Yu starts, unlike the fan test, so the device is already
        // local-online when it is synced.
        ble.connectBleDevice(Collections.singletonList(new BleConnectBuilder().setDevId("lamp")));
        Heard.until(() -> ble.isBleLocalOnline("lamp"));

        yuWithNodeB("lamp");

        // A local dps change with no callback; Yu should relay it to node B as a "report" whose
        // dps string equals what was published.
        ble.publishDps("lamp", "{\"1\":true}", null);
        Heard.until(() -> typesFromA().contains("report"));
        JSONObject report = nodeB.stream().filter(m -> "report".equals(m.getString("type"))).findFirst().get();
        assertEquals("{\"1\":true}", report.getJSONArray("data").getJSONObject(0).getString("dps"));

        List<String> nodes = new CopyOnWriteArrayList<>();
        // The answer callback adds the nodes found and then "done", so "done" marks that the query
        // finished.
        yu.queryOtherNodes("lamp", found -> {
            nodes.addAll(found);
            nodes.add("done");
        });
        Heard.until(() -> typesFromA().contains("query"));
        // Node B answers the query with a "node" message targeted at nodeA; the expected result is
        // just nodeB followed by done.
        fromNodeB("node", "nodeA", null, true);
        Heard.until(() -> nodes.contains("done"));
        assertEquals(List.of("nodeB", "done"), nodes);

        // Node B's dps {"4":"eco"} should reach the device cache, and the online flag should set
        // Yu's online state for lamp.
        fromNodeB("online", null, "{\"4\":\"eco\"}", true);
        Heard.until(() -> yu.isYuOnline("lamp"));
        assertEquals("eco", devices.getDevListCacheManager().getDev("lamp").getDps().get("4"));
        fromNodeB("online", null, null, false);
        Heard.until(() -> !yu.isYuOnline("lamp"));

        // The cloud answers the state-save call with true, so the callback records "ok", the only
        // entry heard gets in this test.
        rule.cloud.answer("thing.m.device.yu.state.save", true);
        yu.saveYuDeviceState("lamp", 1, callback);
        Heard.until(() -> typesFromA().contains("state"));
        assertEquals(List.of("ok"), heard);
        // The posted state is the 1 passed to saveYuDeviceState.
        assertEquals(1, JSON.parseObject(rule.cloud.last("thing.m.device.yu.state.save").postData).getIntValue("state"));
        // The dps that came from nodeB were not relayed back as this node's report (syncs come on
        // each connect as well).
        assertEquals(List.of("report", "query", "state"), typesFromA().stream().filter(t -> !t.equals("sync")).toList());
        assertTrue(typesFromA().contains("sync"));
        // Yu-online was turned off by node B's last message, while the local BLE link stays up;
        // the two states are kept apart.
        assertFalse(yu.isYuOnline("lamp"));
        assertTrue(PluginManager.service(IThingBlePlugin.class).getThingBleManager().isBleLocalOnline("lamp"));
    }
}
