package com.calverex.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.IDeviceMqttProtocolListener;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.interior.device.confusebean.MQ_CommDataReceived;
import com.calverex.smart.interior.mqtt.MqttErrorCode;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingDevice;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;
import com.calverex.smart.standin.DeviceStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceCoreTest {

    @Rule
    public final CloudRule rule = new CloudRule();
    @Rule
    public final BrokerRule broker = new BrokerRule();

    private IThingDevicePlugin devices;

    /**
     * One gateway gw1 and two lamps whose deviceTopo names gw1 as parent, with node ids n1 and n2.
     * gw1 is cloudOnline, which the cache test reads back as online. lamp2 has no dps at all.
     */
    static final String DEVICES = "[{\"devId\":\"gw1\",\"name\":\"Hub\",\"productId\":\"pGw\",\"productVer\":\"1.0\","
            + "\"cloudOnline\":true,\"dps\":{\"1\":false}},"
            + "{\"devId\":\"lamp1\",\"name\":\"Lamp\",\"productId\":\"pLamp\",\"productVer\":\"2.0\",\"nodeId\":\"n1\","
            + "\"deviceTopo\":{\"parentDevId\":\"gw1\"},\"dps\":{\"1\":false,\"2\":10}},"
            + "{\"devId\":\"lamp2\",\"name\":\"Lamp 2\",\"productId\":\"pLamp\",\"productVer\":\"2.0\",\"nodeId\":\"n2\","
            + "\"deviceTopo\":{\"parentDevId\":\"gw1\"}}]";
    /**
     * Only pLamp at version 2.0 is described, with dp 1 as the bool switch_led. A lookup of pLamp
     * at 1.0 therefore returns null, and pGw has no product entry here.
     */
    static final String PRODUCTS = "[{\"id\":\"pLamp\",\"productVer\":\"2.0\",\"category\":\"dj\",\"schemaInfo\":"
            + "{\"schemaMap\":{\"1\":{\"id\":\"1\",\"code\":\"switch_led\",\"mode\":\"rw\",\"type\":\"obj\",\"schemaType\":\"bool\"}}}}]";

    /** Keeps what a callback or listener heard, in order. */
    static class Heard2 implements IResultCallback, IDevListener {
        /**
         * One list shared by the result callback and the device listener, so a test can assert the
         * relative order of "ok", dp updates and removals as a single sequence.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public void onError(String code, String error) {
            heard.add("error " + code);
        }

        @Override
        public void onSuccess() {
            heard.add("ok");
        }

        @Override
        public void onDpUpdate(String devId, String dpStr) {
            heard.add(devId + " " + dpStr);
        }

        @Override
        public void onRemoved(String devId) {
            heard.add("removed " + devId);
        }

        /**
         * Status, network and info changes are ignored, so only errors, successes, dp updates and
         * removals ever reach the list.
         */
        @Override
        public void onStatusChanged(String devId, boolean online) {
        }

        @Override
        public void onNetworkStatusChanged(String devId, boolean status) {
        }

        @Override
        public void onDevInfoUpdate(String devId) {
        }
    }

    @Before
    public void loadHome() {
        // Products go in before devices. The lamp's category dj and its schema, asserted in the
        // cache test, match the pLamp 2.0 entry.
        devices = PluginManager.service(IThingDevicePlugin.class);
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray(PRODUCTS, ProductBean.class));
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(DEVICES, DeviceRespBean.class));
        // Maps the standard code switch to dp 1 through relationDpIdMaps. The strategyValue keeps
        // its $ placeholder verbatim; the cache test reads back exactly "{\"on\":$}".
        devices.getThingSmartDeviceInstance().putStandardProductConfig(JSON.parseArray(
                "[{\"productId\":\"pLamp\",\"functionSchemaList\":[{\"standardCode\":\"switch\",\"strategyValue\":\"{\\\"on\\\":$}\","
                        + "\"relationDpIdMaps\":{\"on\":1}}]}]", ProductStandardConfig.class));
        devices.getThingSmartDeviceInstance().putProductRefList(JSON.parseArray(
                "[{\"productId\":\"pLamp\",\"configMetas\":{\"x\":1}}]", ProductRefBean.class));
        // Setup blocks until the broker shows a subscription on lamp2's inbound topic, so the
        // tests start only once the added devices have led to MQTT subscriptions.
        Heard.until(() -> PluginManager.service(IThingMqttPlugin.class).getMqttServerInstance().isSubscribe("smart/mb/in/lamp2"));
    }

    @Test
    public void cacheFindsDevicesProductsAndSubDevices() {
        // Every lookup goes through the caches filled in setup; nothing here talks to the cloud or
        // the broker.
        DeviceBean lamp = devices.getDevListCacheManager().getDev("lamp1");
        assertEquals("Lamp", lamp.getName());
        assertEquals("gw1", lamp.getParentDevId());
        assertEquals("dj", lamp.getCategory());
        assertEquals("switch_led", lamp.getSchemaMap().get("1").getCode());
        // Passes only if the dp is held as an Integer. The literal 10 is boxed to Integer and
        // compared with equals, so a Long 10 would fail.
        assertEquals(10, lamp.getDps().get("2"));
        assertTrue(devices.getDevListCacheManager().getDev("gw1").getIsOnline());
        assertEquals("bool", devices.getThingSmartDeviceInstance().getProductBeanByVer("pLamp", "2.0")
                .getSchemaInfo().getSchemaMap().get("1").getSchemaType());
        // Product lookups key on both id and version, so the only 2.0 entry does not answer for
        // 1.0.
        assertNull(devices.getThingSmartDeviceInstance().getProductBeanByVer("pLamp", "1.0"));
        assertEquals("{\"on\":$}", devices.getThingSmartDeviceInstance().getStandardProductConfig("pLamp")
                .getFunctionSchemaList().get(0).getStrategyValue());
        assertEquals(1, devices.getThingSmartDeviceInstance().getProductRefBean("pLamp").getConfigMetas().get("x"));
        // getSubDevList counts both lamps under gw1. getSubDev matches parent and node id
        // together, so n2 finds lamp2 and the absent n9 gives null.
        assertEquals(2, devices.getDevListCacheManager().getSubDevList("gw1").size());
        assertEquals("lamp2", devices.getDevListCacheManager().getSubDev("gw1", "n2").getDevId());
        assertNull(devices.getDevListCacheManager().getSubDev("gw1", "n9"));
    }

    @Test
    public void removedDeviceIsGone() {
        rule.cloud.answer(ThingDevice.API_REMOVE, true);
        Heard2 heard = new Heard2();
        IThingDevice lamp = devices.newDeviceInstance("lamp2");
        lamp.registerDevListener(heard);
        lamp.removeDevice(heard);
        Heard.until(() -> heard.heard.contains("ok"));
        // The exact list shows that the listener's removal event arrived before the callback's
        // success.
        assertEquals(List.of("removed lamp2", "ok"), heard.heard);
        assertNull(devices.getDevListCacheManager().getDev("lamp2"));
        assertEquals("lamp2", JSON.parseObject(rule.cloud.last(ThingDevice.API_REMOVE).postData).getString("devId"));
    }

    @Test
    public void publishedDpsReachTheDeviceAndItsReportComesBack() throws Exception {
        try (DeviceStandIn device = new DeviceStandIn(broker.url, "lamp1")) {
            Heard2 heard = new Heard2();
            IThingDevice lamp = devices.newDeviceInstance("lamp1");
            lamp.registerDevListener(heard);
            lamp.publishDps("{\"1\":true}", heard);
            // Two events are expected: the publish callback's "ok" and the listener's dp update.
            // Their order is not asserted, only that both are present.
            Heard.until(() -> heard.heard.size() == 2);
            assertTrue(heard.heard.contains("ok"));
            assertTrue(heard.heard.contains("lamp1 {\"1\":true}"));
            assertEquals(true, device.getDps().get("1"));
            assertEquals(true, devices.getDevListCacheManager().getDev("lamp1").getDps().get("1"));

            // After unregistering, a report from the device must still reach the cache, which the
            // wait confirms. The recorded list staying at 2 shows the listener heard nothing more.
            lamp.unRegisterDevListener();
            device.report(Map.of("2", 20));
            // Integer.valueOf(20).equals handles the moment before the report lands, when get("2")
            // still returns the old 10.
            Heard.until(() -> Integer.valueOf(20).equals(devices.getDevListCacheManager().getDev("lamp1").getDps().get("2")));
            assertEquals(2, heard.heard.size());
        }
    }

    @Test
    public void unknownDeviceOrOfflineBrokerAnswersError() {
        Heard2 unknown = new Heard2();
        // "nobody" is not in the cache, so the error is already in the list right after the call,
        // without waiting.
        devices.newDeviceInstance("nobody").publishDps("{\"1\":true}", unknown);
        assertEquals(List.of("error " + MqttErrorCode.DEV_PUBLISH_ERROR), unknown.heard);

        // With the broker stopped, a publish to a known device fails with the not-connected code.
        // That answer comes later, hence the wait.
        broker.stop();
        Heard2 offline = new Heard2();
        devices.newDeviceInstance("lamp1").publishDps("{\"1\":true}", offline);
        Heard.until(() -> !offline.heard.isEmpty());
        assertEquals(List.of("error " + MqttErrorCode.MQTT_ERROR_CODE_NOT_CONNECT), offline.heard);
    }

    @Test
    public void groupDpsReachEveryDeviceOfTheGroup() throws Exception {
        GroupRespBean group = JSON.parseObject("{\"id\":100,\"name\":\"Lamps\",\"productId\":\"pLamp\",\"productVer\":\"2.0\","
                + "\"devIds\":[\"lamp1\",\"lamp2\"]}", GroupRespBean.class);
        IThingGroupPlugin groups = PluginManager.service(IThingGroupPlugin.class);
        groups.getGroupCacheInstance().addGroupList(List.of(group));
        // Group 100 lists both lamps, and the group cache resolves them into two device beans.
        assertEquals(2, groups.getGroupCacheInstance().getGroupBean(100).getDeviceBeans().size());
        try (DeviceStandIn lamp1 = new DeviceStandIn(broker.url, "lamp1");
             DeviceStandIn lamp2 = new DeviceStandIn(broker.url, "lamp2")) {
            Heard2 heard = new Heard2();
            groups.newGroupInstance(100).publishDps("{\"1\":true}", heard);
            Heard.until(() -> !heard.heard.isEmpty());
            assertEquals(List.of("ok"), heard.heard);
            Heard.until(() -> lamp1.getDps().containsKey("1") && lamp2.getDps().containsKey("1"));
        }
        Heard2 empty = new Heard2();
        // Group 101 was never added, so the publish fails at once with DEV_PUBLISH_ERROR.
        groups.newGroupInstance(101).publishDps("{\"1\":true}", empty);
        assertEquals(List.of("error " + MqttErrorCode.DEV_PUBLISH_ERROR), empty.heard);
    }

    /**
     * Deserialization target for the typed listener below; only reqType is read from it.
     */
    public static class MQ_64_GatewayAnswer {
        public String reqType;
    }

    @Test
    public void protocolListenersHearTheirProtocolUntilUnregistered() throws Exception {
        List<Object> heard = new ArrayList<>();
        // One listener is typed to MQ_64_GatewayAnswer and records reqType. The other takes every
        // MQ_CommDataReceived and records its protocol number.
        IDeviceMqttProtocolListener<MQ_64_GatewayAnswer> gateway = answer -> heard.add(answer.reqType);
        IDeviceMqttProtocolListener<MQ_CommDataReceived> all = data -> heard.add(data.getProtocol());
        devices.getThingSmartDeviceInstance().registerDeviceMqttListener(MQ_64_GatewayAnswer.class, gateway);
        devices.getThingSmartDeviceInstance().registerDeviceMqttListener(MQ_CommDataReceived.class, all);
        try (DeviceStandIn hub = new DeviceStandIn(broker.url, "gw1")) {
            // The protocol 64 message reaches both listeners, giving two entries. The report that
            // follows reaches only the general listener, adding its protocol, 4. The exact list
            // shows the typed listener's entry came before the general one.
            hub.send(64, JSON.parseObject("{\"reqType\":\"subdevCommType\"}"));
            Heard.until(() -> heard.size() == 2);
            hub.report(Map.of("1", true));
            Heard.until(() -> heard.size() == 3);
            assertEquals(List.of("subdevCommType", 64, 4), heard);

            // Both listeners are removed before the next send and report.
            devices.getThingSmartDeviceInstance().unRegisterDeviceMqttListener(MQ_64_GatewayAnswer.class, gateway);
            devices.getThingSmartDeviceInstance().unRegisterDeviceMqttListener(MQ_CommDataReceived.class, all);
            // A report sent after the unheard message is applied only once that message has been dispatched.
            hub.send(64, JSON.parseObject("{\"reqType\":\"again\"}"));
            hub.report(Map.of("1", false));
            // The wait on gw1's dp 1 turning false is how the test knows the report, and so the
            // message sent before it, has been handled.
            Heard.until(() -> Boolean.FALSE.equals(devices.getDevListCacheManager().getDev("gw1").getDps().get("1")));
            // Runs any task still queued on the main looper, so a late delivery to a removed
            // listener would show in the size check.
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            assertEquals(3, heard.size());
        }
    }

    @Test
    public void messagesGoToTheBrokerSetLater() throws Throwable {
        BrokerRule other = new BrokerRule();
        other.apply(new org.junit.runners.model.Statement() {
            @Override
            public void evaluate() throws Exception {
                try (DeviceStandIn device = new DeviceStandIn(other.url, "lamp1")) {
                    devices.newDeviceInstance("lamp1").publishDps("{\"1\":true}", new Heard2());
                    Heard.until(() -> Boolean.TRUE.equals(device.getDps().get("1")));
                }
            }
        }, org.junit.runner.Description.EMPTY).evaluate();
    }
}
