package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import chip.devicecontroller.ChipStructs;
import chip.devicecontroller.model.ChipAttributePath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.sdk.hardware.LanDeviceManager;
import com.calverex.sdk.hardware.LanDeviceTest;
import com.calverex.smart.standin.LanDeviceStandIn;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMultipleFabricCallback;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.MatterDeviceStandIn;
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
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Matter commands over the chain of links (Matter, LAN, MQTT), attribute queries and the rest of multi-admin. */
@RunWith(RobolectricTestRunner.class)
public class MatterPipelineTest {

    @Rule
    public CloudRule sdk = new CloudRule();

    @Rule
    public BrokerRule broker = new BrokerRule();

    private static final String KEY = "0123456789abcdef";

    private IThingMatterDevicePlugin matter;
    private MatterDeviceStandIn lamp;

    /** A lamp commissioned into the fabric, cached with these communication modes and cloud state. */
    private void lamp(String modes, boolean cloudOnline) throws Exception {
        AndroidKeyStoreStandIn.install();
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
        MatterConnectTest.openFabric(sdk, matter, 0x77, 601);
        lamp = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5541).start();
        // Fabric 0x77 is 119 and node 0x42 is 66, the values the node batch answer below gives.
        lamp.commission(0x77, 0x42, 0xFFF1, new byte[0]);
        PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                "[{\"devId\":\"lamp1\",\"productId\":\"pMatter\",\"productVer\":\"1.0\",\"cloudOnline\":" + cloudOnline
                        + ",\"localKey\":\"" + KEY + "\",\"communication\":{\"communicationNode\":\"lamp1\",\"communicationModes\":" + modes + "}}]",
                DeviceRespBean.class));
        sdk.cloud.answer("smartlife.m.matter.device.node.batch.get",
                JSON.parseArray("[{\"devId\":\"lamp1\",\"fabricId\":119,\"nodeId\":66,\"control\":true}]"));
        MatterPluginTest.Answer<ArrayList<DeviceNodeBean>> nodes = new MatterPluginTest.Answer<>();
        matter.getFabricManager().getDevicesFabricNodes(Collections.singleton("lamp1"), nodes);
        nodes.await();
        Heard.until(() -> matter.getMatterDevCacheManager().getMatterDeviceBean("lamp1") != null);
    }

    private void connect() {
        String[] connected = MatterConnectTest.connecting(matter, "lamp1");
        Heard.until(() -> connected[0] != null);
        assertEquals("lamp1", connected[0]);
    }

    @After
    public void tearDown() {
        if (lamp != null) {
            lamp.stop();
        }
        SignInStandIn.get().logout();
    }

    private static JSONArray paths(int count) {
        JSONArray paths = new JSONArray();
        for (int i = 0; i < count; i++) {
            // Endpoint 0, cluster 40: the first path asks attribute 2 and every later one
            // attribute 4, so paths(5) holds 2, 4, 4, 4, 4.
            paths.add(JSON.parseObject("{\"endpointId\":0,\"clusterId\":40,\"attributeId\":" + (i == 0 ? 2 : 4) + "}"));
        }
        return paths;
    }

    private static List<Integer> payloads(JSONArray attributes) {
        List<Integer> payloads = new ArrayList<>();
        for (int i = 0; i < attributes.size(); i++) {
            payloads.add(attributes.getJSONObject(i).getIntValue("payload"));
        }
        // Sorting in descending order makes the check independent of reply order; 0xFFF1 (65521)
        // comes before 0x8001 (32769).
        Collections.sort(payloads, Collections.reverseOrder());
        return payloads;
    }

    @Test
    public void attributesAreQueriedByPathsOfOneToFour() throws Exception {
        lamp("[{\"type\":3}]", true);
        connect();
        MatterPluginTest.Answer<String> read = new MatterPluginTest.Answer<>();
        matter.getMatterOperationInstance("lamp1").queryMatterAttributes(paths(2), read);
        JSONArray got = JSON.parseArray(read.await().result);
        assertEquals(Arrays.asList(0xFFF1, 0x8001), payloads(got));

        MatterPluginTest.Answer<String> five = new MatterPluginTest.Answer<>();
        matter.getMatterOperationInstance("lamp1").queryMatterAttributes(paths(5), five);
        // Five paths are one more than the query accepts and fail with 3029.
        assertEquals("3029", five.await().errorCode);
    }

    @Test
    public void anAdminReadsFabricCountsAndAclSubjectsRevokesTheWindowAndMakesAQrCode() throws Exception {
        lamp("[{\"type\":3}]", true);
        IThingMatterMultipleFabricDevice admin = matter.newMatterMultipleFabricDeviceInstance("lamp1");
        MatterPluginTest.Answer<Integer> offline = new MatterPluginTest.Answer<>();
        admin.readCommissionedFabrics(offline);
        // Before connect() there is no session and, with only the Matter mode, no other link, so
        // the read fails with 3027.
        assertEquals("3027", offline.await().errorCode);

        connect();
        // A second fabric 0x99 is added on the lamp, which makes the commissioned count 2.
        lamp.commission(0x99, 0x7, 0x1234, new byte[0]);
        MatterPluginTest.Answer<Integer> commissioned = new MatterPluginTest.Answer<>();
        admin.readCommissionedFabrics(commissioned);
        assertEquals(Integer.valueOf(2), commissioned.await().result);
        MatterPluginTest.Answer<Integer> supported = new MatterPluginTest.Answer<>();
        admin.readSupportedFabrics(supported);
        assertEquals(Integer.valueOf(5), supported.await().result);

        ArrayList<Object> acl = new ArrayList<>();
        // The subjects of both entries, 1 and 7 then 9, are expected back as one list in entry
        // order.
        acl.add(new ChipStructs.AccessControlClusterAccessControlEntryStruct(5, 2, new ArrayList<>(Arrays.asList(1L, 7L)), null, 1));
        acl.add(new ChipStructs.AccessControlClusterAccessControlEntryStruct(3, 2, new ArrayList<>(Collections.singletonList(9L)), null, 1));
        lamp.write(ChipAttributePath.newInstance(0, MatterDeviceStandIn.ACCESS_CONTROL, 0), acl);
        MatterPluginTest.Answer<List<Long>> subjects = new MatterPluginTest.Answer<>();
        admin.readAccessControlSubjects(subjects);
        assertEquals(Arrays.asList(1L, 7L, 9L), subjects.await().result);

        ChipAttributePath window = ChipAttributePath.newInstance(0, MatterDeviceStandIn.ADMINISTRATOR_COMMISSIONING, 0);
        // Value 1 marks a commissioning window as open; after the revoke the lamp reads 0.
        lamp.write(window, 1);
        String[] revoked = new String[1];
        admin.revokeCommissioningCommand(new IThingDataCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                revoked[0] = "ok";
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                revoked[0] = errorCode;
            }
        });
        Heard.until(() -> revoked[0] != null);
        assertEquals("ok", revoked[0]);
        assertEquals(0, lamp.read(window, 1));

        IThingMatterMultipleFabricDevice.MultipleFabricPasscode pin = new IThingMatterMultipleFabricDevice.MultipleFabricPasscode();
        pin.passcode = 20202022L;
        pin.discriminator = 1234;
        pin.vendorId = 0xFFF1;
        pin.pid = 0x8001;
        // The QR code parses back to the pin's values, and optional field 233 carries the device
        // id.
        SetupPayload qr = matter.getMatterDevActivatorInstance().parseSetupCode(admin.generateQrCodeStr(pin));
        assertEquals(20202022L, qr.setupPinCode);
        assertEquals(1234, qr.discriminator.value);
        assertEquals(0xFFF1, qr.vendorId);
        assertEquals(0x8001, qr.productId);
        assertEquals("lamp1", qr.optionalQrCodeInfoMap.get(233).getData());
    }

    /** The lamp's own cloud link: hears, and unless told otherwise answers, a read_attributes request (protocol 64) from the lamp's attributes (protocol 65). */
    /** The lamp's answer to a read_attributes request ({reqType, data}): its attributes, with the request's seq. */
    private JSONObject answer(JSONObject sent) {
        // Each path object of the request is filled in place with a payload read from the lamp on
        // fabric index 1, and the same array is sent back.
        JSONObject request = sent.getJSONObject("data");
        JSONArray attributes = request.getJSONArray("attributes");
        for (int i = 0; i < attributes.size(); i++) {
            JSONObject path = attributes.getJSONObject(i);
            path.put("payload", lamp.read(ChipAttributePath.newInstance(path.getIntValue("endpointId"),
                    path.getLongValue("clusterId"), path.getLongValue("attributeId")), 1));
        }
        JSONObject answer = JSON.parseObject("{\"command\":\"read_attributes\",\"success\":true}");
        answer.put("seq", request.getString("seq"));
        answer.put("attributes", attributes);
        JSONObject reply = new JSONObject();
        reply.put("reqType", "matter_command");
        reply.put("data", answer);
        return reply;
    }

    /**
     * Records the seq of each read_attributes request the link hears, whether it answers or not.
     */
    private final List<String> linkHeard = new CopyOnWriteArrayList<>();

    private MqttClient cloudLink(boolean answers) throws Exception {
        MqttClient link = new MqttClient(broker.url, "link-lamp1", new MemoryPersistence());
        link.connect();
        link.subscribe("smart/mb/out/lamp1", (topic, message) -> {
            JSONObject sent = JSON.parseObject(new String(message.getPayload(), StandardCharsets.UTF_8));
            JSONObject request = sent.getJSONObject("data").getJSONObject("data");
            // Only protocol 64 read_attributes requests are handled; anything else sent to the
            // lamp is ignored.
            if (sent.getIntValue("protocol") != 64 || !"read_attributes".equals(request.getString("command"))) {
                return;
            }
            linkHeard.add(request.getString("seq"));
            if (!answers) {
                return;
            }
            JSONObject data = new JSONObject();
            data.put("devId", "lamp1");
            data.put("data", answer(sent.getJSONObject("data")));
            JSONObject out = new JSONObject();
            out.put("protocol", 65);
            out.put("t", System.currentTimeMillis());
            out.put("data", data);
            // The reply is published from its own thread, so the subscription callback returns
            // without waiting for the QoS 1 publish to complete.
            new Thread(() -> {
                try {
                    link.publish("smart/mb/in/lamp1", out.toJSONString().getBytes(StandardCharsets.UTF_8), 1, false);
                } catch (Exception e) {
                    // The error is thrown on the publishing thread, not the test's.
                    throw new IllegalStateException(e);
                }
            }).start();
        });
        // Returns only once the SDK is subscribed to the lamp's inbound topic, so a reply
        // published there is not lost.
        Heard.until(() -> PluginManager.service(IThingMqttPlugin.class).getMqttServerInstance().isSubscribe("smart/mb/in/lamp1"));
        return link;
    }

    @Test
    public void aLampNotConnectedOverMatterAnswersOverMqttAndWithNoLinkLeft3027() throws Exception {
        // Modes 3 and 1 with cloud online, and no Matter connect, so the read is expected to go
        // out over MQTT.
        lamp("[{\"type\":3},{\"type\":1}]", true);
        MqttClient link = cloudLink(true);
        try {
            MatterPluginTest.Answer<String> read = new MatterPluginTest.Answer<>();
            matter.getMatterOperationInstance("lamp1").queryMatterAttributes(paths(2), read);
            assertEquals(Arrays.asList(0xFFF1, 0x8001), payloads(JSON.parseArray(read.await().result)));
            // One request heard shows the read went over the link exactly once.
            assertEquals(1, linkHeard.size());

            // The lamp is listed again with cloud offline and no localKey, which leaves no link to
            // try, so the read fails with 3027.
            PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                    "[{\"devId\":\"lamp1\",\"productId\":\"pMatter\",\"productVer\":\"1.0\",\"cloudOnline\":false,"
                            + "\"communication\":{\"communicationNode\":\"lamp1\",\"communicationModes\":[{\"type\":3},{\"type\":1}]}}]",
                    DeviceRespBean.class));
            MatterPluginTest.Answer<String> none = new MatterPluginTest.Answer<>();
            matter.getMatterOperationInstance("lamp1").queryMatterAttributes(paths(1), none);
            assertEquals("3027", none.await().errorCode);
        } finally {
            link.disconnect();
        }
    }

    @Test
    public void aLampNotConnectedOverMatterAnswersOnTheLan() throws Exception {
        int udpPort = LanDeviceTest.startLanOnFreePort();
        // Modes 3 and 0 with cloud offline, so without a Matter session the LAN is the link left.
        lamp("[{\"type\":3},{\"type\":0}]", false);
        try (LanDeviceStandIn onLan = new LanDeviceStandIn("lamp1", KEY, 2, "{}").answerMatterWith(this::answer)) {
            LanDeviceManager.tcpPort = onLan.tcpPort();
            onLan.broadcast("127.0.0.1", udpPort, 100);
            // The read starts only once the hardware layer knows lamp1 on the LAN.
            Heard.until(() -> PluginManager.service(IThingHardwarePlugin.class).getHardwareInstance().getDevId("lamp1") != null);
            MatterPluginTest.Answer<String> read = new MatterPluginTest.Answer<>();
            matter.getMatterOperationInstance("lamp1").queryMatterAttributes(paths(2), read);
            assertEquals(Arrays.asList(0xFFF1, 0x8001), payloads(JSON.parseArray(read.await().result)));
            // Exactly one matter_command request reached the lamp over the LAN.
            assertEquals(1, onLan.matterRequests().stream().filter(r -> "matter_command".equals(r.getString("reqType"))).count());
        } finally {
            // Stopping the LAN service in finally keeps its port from carrying into other tests.
            LanDeviceManager.getInstance().stopService();
        }
    }

    @Test
    public void aLinkThatDoesNotAnswerIsLeftForTheNextAfterTenSeconds() throws Exception {
        // Modes 1 then 3: MQTT comes first and Matter, connected below, second.
        lamp("[{\"type\":1},{\"type\":3}]", true);
        connect();
        MqttClient link = cloudLink(false);
        try {
            long start = System.currentTimeMillis();
            MatterPluginTest.Answer<String> read = new MatterPluginTest.Answer<>();
            matter.getMatterOperationInstance("lamp1").queryMatterAttributes(paths(1), read);
            assertEquals(Collections.singletonList(0xFFF1), payloads(JSON.parseArray(read.await().result)));
            assertEquals(1, linkHeard.size());
            // The read goes over MQTT first, gets no answer, and falls back to Matter no sooner
            // than 10000 ms after start.
            assertTrue(System.currentTimeMillis() - start >= 10000);
        } finally {
            link.disconnect();
        }
    }

    @Test
    public void theWindowFlowOpensAnEnhancedWindowWithTheCloudsPasscode() throws Exception {
        lamp("[{\"type\":3}]", true);
        connect();
        // The cloud's derived passcode, discriminator, duration and iteration count feed the
        // enhanced window.
        sdk.cloud.answer("smartlife.m.matter.derivation.passcode.get",
                JSON.parseObject("{\"passcode\":20202022,\"discriminator\":1234,\"duration\":300,\"iteration\":1000}"));
        Object[] got = new Object[1];
        matter.newMatterMultipleFabricDeviceInstance("lamp1").sendEnhancedCommissioningCommand(false, new IThingMultipleFabricCallback() {
            @Override
            public void onNetworkInfo(String ssid) {
            }

            @Override
            public void onSuccess(IThingMatterMultipleFabricDevice.SetupCodePayload payload) {
                got[0] = payload;
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                got[0] = errorCode + " " + errorMessage;
            }
        });
        Heard.until(() -> got[0] != null);
        IThingMatterMultipleFabricDevice.SetupCodePayload codes = (IThingMatterMultipleFabricDevice.SetupCodePayload) got[0];
        assertEquals(300, codes.duration);
        SetupPayload qr = matter.getMatterDevActivatorInstance().parseSetupCode(codes.qrCodeContent);
        assertEquals(20202022L, qr.setupPinCode);
        assertEquals(1234, qr.discriminator.value);
        // The window attribute reading 1 shows the lamp has opened the window.
        assertEquals(1, lamp.read(ChipAttributePath.newInstance(0, MatterDeviceStandIn.ADMINISTRATOR_COMMISSIONING, 0), 1));
    }
}
