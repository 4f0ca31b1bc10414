/*
 * Drives the Matter device plugin end to end against a simulated lamp, a scripted cloud and an
 * MQTT broker. The tests cover data-point commands and reports, connection and online state,
 * fabric and ACL administration, engine-file downloads and bridged sub-devices. All but one test
 * start from commissionedLamp, which signs in, opens fabric 0x77, commissions the lamp as node
 * 0x42, registers an engine file and product schema, and syncs the node from the cloud; connect
 * then waits for the plugin's connection callback. Tests that watch the SDK event bus register
 * this instance so the two onEvent methods fill reports and updates. Every finally block signs out
 * and, where a lamp was started, stops it.
 */
package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.control.ThingMatterController;
import com.calverex.sdk.matter.control.cache.EngineFileCacheManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.event.DevUpdateEventModel;
import com.calverex.smart.interior.event.DeviceDpsUpdateEventModel;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.MatterOnlineListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.IThingMatterDevice;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice;
import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.smart.sdk.bean.OperationalFabricInfo;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ThingMatterAttributeBasicInfo;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.MatterDeviceStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.standin.DeviceStandIn;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import chip.devicecontroller.ChipStructs;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import java.util.Arrays;
import com.calverex.smart.testing.Heard;

import chip.devicecontroller.model.ChipAttributePath;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric supplies the Android application, its files directory and a ConnectivityManager
 * without a device; the online-listener test drives that ConnectivityManager through its shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class MatterDpTest {

    /**
     * Scripted cloud: answer sets the reply for an API name, and last and requests let a test
     * inspect what the plugin posted.
     */
    @Rule
    public CloudRule sdk = new CloudRule();

    /**
     * Broker whose url serves both the hub client and the DeviceStandIn in the ACL test.
     */
    @Rule
    public BrokerRule broker = new BrokerRule();

    /**
     * Data-point reports kept as "devId dps" so tests can wait for an exact string such as lamp1
     * {"1":true}; a copy-on-write list lets Heard.until read it while events are appended.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();

    /**
     * Receives events only while this instance is registered on the SDK event bus; tests that
     * register also unregister in finally.
     */
    public void onEvent(DeviceDpsUpdateEventModel event) {
        reports.add(event.getDevId() + " " + event.getDps());
    }

    /**
     * Device-update events kept as "devId subDevId"; the bridge test waits for "lamp1 sub2" and
     * "lamp1 sub3", the parent id followed by the sub-device id.
     */
    private final List<String> updates = new CopyOnWriteArrayList<>();

    public void onEvent(DevUpdateEventModel event) {
        updates.add(event.getDevId() + " " + event.getSubDevId());
    }

    /**
     * Set by commissionedLamp or by the engine-file test; helpers use it only after that lookup.
     */
    private IThingMatterDevicePlugin matter;

    /** A fabric, a lamp commissioned into it, its engine file and node on the cloud: all that control needs. */
    private MatterDeviceStandIn commissionedLamp() throws Exception {
        return commissionedLamp(false);
    }

    /**
     * Writes a one-entry engine file mapping data point 1 to endpoint 1, cluster 6, attribute 0,
     * and registers it in the engine cache for product pMatter under key fk-pMatter, version "1".
     * The same endpoint and attribute are what the tests read back through ON_OFF.
     */
    private void engineFile() throws Exception {
        File engine = new File(ThingSmartSdk.getApplication().getFilesDir(), "engine-pMatter.json");
        Files.write(engine.toPath(), "{\"dps\":[{\"dpId\":1,\"endpoint\":1,\"cluster\":6,\"attribute\":0,\"commands\":{\"1\":1,\"0\":0}}]}"
                .getBytes(StandardCharsets.UTF_8));
        EngineFileCacheManager.INSTANCE.putFilePath("pMatter", "fk-pMatter", engine.getPath(), "1");
    }

    /** The same, its engine file put in place before the node sync unless it comes later. */
    private MatterDeviceStandIn commissionedLamp(boolean engineFileLater) throws Exception {
        // Keystore and sign-in come before the plugin lookup and fabric setup.
        AndroidKeyStoreStandIn.install();
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
        // Opens fabric 0x77 through MatterConnectTest's helper; 0x77 is 119, the fabricId the
        // cloud's node answer below reports.
        MatterConnectTest.openFabric(sdk, matter, 0x77, 601);

        // Vendor 0xFFF1 and product 0x8001 are the values the basic-info and passcode tests later
        // expect back from the device.
        MatterDeviceStandIn lamp = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5541).start();
        // Commissions the lamp into fabric 0x77 as node 0x42, which is 66 decimal, matching nodeId
        // 66 in the cloud answer and the 66 prefix of bridged sub-device node ids.
        lamp.commission(0x77, 0x42, 0xFFF1, new byte[0]);

        // With engineFileLater, the engine cache has no entry for pMatter when the node is synced
        // and the device connects; the subscription test adds the entry afterwards.
        if (!engineFileLater) {
            engineFile();
        }

        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        // Product pMatter's schema declares data point 1, code switch, read-write, boolean. Every
        // publish and report in these tests uses this point.
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray("[{\"id\":\"pMatter\",\"productVer\":\"1.0\","
                + "\"schemaInfo\":{\"schemaMap\":{\"1\":{\"id\":\"1\",\"code\":\"switch\",\"mode\":\"rw\",\"type\":\"obj\","
                + "\"schemaType\":\"bool\"}}}}]", ProductBean.class));
        // lamp1 lists itself as communication node, with communication mode type 3 and cloudOnline
        // true.
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray("[{\"devId\":\"lamp1\",\"productId\":\"pMatter\","
                + "\"productVer\":\"1.0\",\"cloudOnline\":true,\"communication\":{\"communicationNode\":\"lamp1\",\"communicationModes\":[{\"type\":3}]}}]",
                DeviceRespBean.class));
        // Answers the node batch query with fabric 119, node 66 and control true;
        // getDevicesFabricNodes must turn this into nodeId 0x42 for the assertion below.
        sdk.cloud.answer("smartlife.m.matter.device.node.batch.get",
                JSON.parseArray("[{\"devId\":\"lamp1\",\"fabricId\":119,\"nodeId\":66,\"control\":true}]"));
        MatterPluginTest.Answer<ArrayList<DeviceNodeBean>> nodes = new MatterPluginTest.Answer<>();
        matter.getFabricManager().getDevicesFabricNodes(Collections.singleton("lamp1"), nodes);
        assertEquals(0x42, nodes.await().result.get(0).nodeId);
        Heard.until(() -> matter.getMatterDevCacheManager().getMatterDeviceBean("lamp1") != null); // cached on the executor
        assertEquals("pMatter", matter.getMatterDevCacheManager().getMatterDeviceBean("lamp1").getThingProductId());
        return lamp;
    }

    private void connect(String devId) {
        // The helper returns a one-slot array; waiting until the slot is set and comparing it with
        // devId confirms the connection reported this device.
        String[] connected = MatterConnectTest.connecting(matter, devId);
        Heard.until(() -> connected[0] != null);
        assertEquals(devId, connected[0]);
    }

    @Test
    public void dataPointsBecomeCommandsOnTheDeviceAndReportsComeBack() throws Exception {
        MatterDeviceStandIn lamp = commissionedLamp();
        ThingSmartSdk.getEventBus().register(this);
        try {
            connect("lamp1");
            // The first report after connecting carries {"1":false}; waiting for it puts the
            // publish after that report, so a later true report can only follow the write.
            Heard.until(() -> reports.contains("lamp1 {\"1\":false}"));

            List<String> heard = new CopyOnWriteArrayList<>();
            // Device-level listener: its onDpUpdate must receive the same report the event bus
            // carries; the other callbacks are unused here.
            IThingMatterDevice device = matter.newMatterDeviceInstance("lamp1");
            device.registerDevListener(new IDevListener() {
                @Override
                public void onDpUpdate(String devId, String dpStr) {
                    heard.add(devId + " " + dpStr);
                }

                @Override
                public void onRemoved(String devId) {
                }

                @Override
                public void onStatusChanged(String devId, boolean online) {
                }

                @Override
                public void onNetworkStatusChanged(String devId, boolean status) {
                }

                @Override
                public void onDevInfoUpdate(String devId) {
                }
            });
            // One-slot array so the anonymous callback can store "ok" or the error code while
            // Heard.until polls it.
            String[] sent = new String[1];
            device.publishDps("{\"1\":true}", new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    sent[0] = code;
                }

                @Override
                public void onSuccess() {
                    sent[0] = "ok";
                }
            });
            Heard.until(() -> sent[0] != null);
            assertEquals("ok", sent[0]);
            // The write reached the lamp: on/off at endpoint 1, attribute 0, now reads true.
            assertEquals(true, lamp.read(ChipAttributePath.newInstance(1, MatterDeviceStandIn.ON_OFF, 0), 1));
            // The new value must come back both on the event bus and through the device listener.
            Heard.until(() -> reports.contains("lamp1 {\"1\":true}"));
            Heard.until(() -> heard.contains("lamp1 {\"1\":true}"));
        } finally {
            // Unregisters before stopping the lamp, so no later event lands in this instance's
            // lists.
            ThingSmartSdk.getEventBus().unregister(this);
            lamp.stop();
            SignInStandIn.get().logout();
        }
    }

    @Test
    public void dpsToADeviceNotYetSubscribedAnswer3013AndSubscribeIt() throws Exception {
        // The engine file is left out, so the first connection happens with no mapping for
        // pMatter.
        MatterDeviceStandIn lamp = commissionedLamp(true);
        ThingSmartSdk.getEventBus().register(this);
        List<String> online = new CopyOnWriteArrayList<>();
        MatterOnlineListener listener = (devId, on) -> online.add(devId);
        matter.getMatterConnectManager().registerMatterOnlineListener(listener);
        try {
            connect("lamp1");
            Heard.until(() -> online.contains("lamp1")); // the engine's subscription was tried, with no engine file
            // The file and setProductJson are added only after connecting, so the first publish
            // meets a device the engine has not yet subscribed.
            engineFile();
            ThingMatterController.INSTANCE.setProductJson("pMatter");
            IThingMatterDevice device = matter.newMatterDeviceInstance("lamp1");
            List<String> sent = new CopyOnWriteArrayList<>();
            IResultCallback callback = new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    sent.add(code);
                }

                @Override
                public void onSuccess() {
                    sent.add("ok");
                }
            };
            device.publishDps("{\"1\":true}", callback);
            // Waits for the {"1":false} report and for an answer to the first publish together, so
            // the list holds exactly one entry when checked.
            Heard.until(() -> reports.contains("lamp1 {\"1\":false}") && !sent.isEmpty());
            assertEquals(Collections.singletonList("3013"), sent);
            // The same publish repeated now succeeds and the lamp's on/off reads true, so the
            // first "3013" answer left the device able to take the next command.
            device.publishDps("{\"1\":true}", callback);
            Heard.until(() -> sent.size() == 2);
            assertEquals(Arrays.asList("3013", "ok"), sent);
            assertEquals(true, lamp.read(ChipAttributePath.newInstance(1, MatterDeviceStandIn.ON_OFF, 0), 1));
        } finally {
            matter.getMatterConnectManager().unregisterMatterOnlineListener(listener);
            ThingSmartSdk.getEventBus().unregister(this);
            lamp.stop();
            SignInStandIn.get().logout();
        }
    }

    @Test
    public void basicInformationAndTheWifiNetworkAreReadFromTheDevice() throws Exception {
        MatterDeviceStandIn lamp = commissionedLamp();
        try {
            connect("lamp1");
            MatterPluginTest.Answer<ThingMatterAttributeBasicInfo> basic = new MatterPluginTest.Answer<>();
            matter.getMatterOperationInstance("lamp1").queryAttributeBasicInfo(basic);
            ThingMatterAttributeBasicInfo info = basic.await().result;
            // Vendor, product and software version come from the device, whose vendor and product
            // were set when the lamp was built.
            assertEquals(0xFFF1, info.getVendorId());
            assertEquals(0x8001, info.getProductId());
            assertEquals(1L, info.getSoftwareVersion());

            // The multiple-fabric instance reads the Wi-Fi network name; "home-net" is what the
            // lamp answers before its network list is changed.
            IThingMatterMultipleFabricDevice admin = matter.newMatterMultipleFabricDeviceInstance("lamp1");
            MatterPluginTest.Answer<String> ssid = new MatterPluginTest.Answer<>();
            admin.getWifiDeviceSsid(ssid);
            assertEquals("home-net", ssid.await().result);
            // Writing an empty list to attribute 1 of network commissioning on endpoint 0 leaves
            // the lamp no network to name, and the next SSID query answers error code "3037" with
            // no result.
            lamp.write(ChipAttributePath.newInstance(0, MatterDeviceStandIn.NETWORK_COMMISSIONING, 1), new ArrayList<>());
            MatterPluginTest.Answer<String> none = new MatterPluginTest.Answer<>();
            admin.getWifiDeviceSsid(none);
            assertEquals("3037", none.await().errorCode);
        } finally {
            lamp.stop();
            SignInStandIn.get().logout();
        }
    }

    @Test
    public void anotherAdminGetsAWindowWithItsCodesAndFabricsAreReadAndRemoved() throws Exception {
        MatterDeviceStandIn lamp = commissionedLamp();
        try {
            connect("lamp1");
            IThingMatterMultipleFabricDevice admin = matter.newMatterMultipleFabricDeviceInstance("lamp1");
            // The cloud supplies passcode, discriminator, duration and iteration count but no
            // vendor or product id, so the 0xFFF1 and 0x8001 checked below must come from the
            // device.
            sdk.cloud.answer("smartlife.m.matter.derivation.passcode.get",
                    JSON.parseObject("{\"passcode\":20202022,\"discriminator\":1234,\"duration\":300,\"iteration\":1000}"));
            MatterPluginTest.Answer<IThingMatterMultipleFabricDevice.MultipleFabricPasscode> passcode = new MatterPluginTest.Answer<>();
            admin.getMultipleFabricPasscode(passcode);
            IThingMatterMultipleFabricDevice.MultipleFabricPasscode pin = passcode.await().result;
            assertEquals(0xFFF1, pin.vendorId);
            assertEquals(0x8001, pin.pid);

            MatterPluginTest.Answer<IThingMatterMultipleFabricDevice.SetupCodePayload> window = new MatterPluginTest.Answer<>();
            // Opening the window hands back a QR payload and a manual code, and keeps the
            // 300-second duration from the cloud answer.
            admin.sendEnhancedCommissioningCommand(pin, window);
            IThingMatterMultipleFabricDevice.SetupCodePayload codes = window.await().result;
            assertEquals(300, codes.duration);
            // Both codes parse back to passcode 20202022. The QR code keeps the whole
            // discriminator 1234, while the manual code keeps only 1234 >> 8, which is 4.
            SetupPayload qr = matter.getMatterDevActivatorInstance().parseSetupCode(codes.qrCodeContent);
            assertEquals(1234, qr.discriminator.value);
            assertEquals(20202022L, qr.setupPinCode);
            SetupPayload manual = matter.getMatterDevActivatorInstance().parseSetupCode(codes.setupCode);
            assertEquals(1234 >> 8, manual.discriminator.value);
            assertEquals(20202022L, manual.setupPinCode);

            // A second admin commissions the lamp into fabric 0x99 as node 0x7 with vendor 0x1234.
            // That is 4660, the vendorId the vendor-info answer names "Other hub", so readFabrics
            // lists two fabrics and labels the second from the cloud.
            lamp.commission(0x99, 0x7, 0x1234, new byte[0]);
            sdk.cloud.answer("m.thing.matter.vendor.info.get", JSON.parseArray("[{\"vendorId\":4660,\"name\":\"Other hub\"}]"));
            MatterPluginTest.Answer<List<OperationalFabricInfo>> fabrics = new MatterPluginTest.Answer<>();
            admin.readFabrics(fabrics);
            assertEquals(2, fabrics.await().result.size());
            assertEquals("Other hub", fabrics.result.get(1).label);

            MatterPluginTest.Answer<Integer> removed = new MatterPluginTest.Answer<>();
            // removeFabric(2) must answer 0 with no error code and leave the lamp with one fabric.
            admin.removeFabric(2, removed);
            assertEquals(null, removed.await().errorCode);
            assertEquals(Integer.valueOf(0), removed.result);
            assertEquals(1, lamp.fabrics().size());
        } finally {
            lamp.stop();
            SignInStandIn.get().logout();
        }
    }

    @Test
    public void theCloudsAclIsWrittenToTheDeviceAndChangesTravelOverMqtt() throws Exception {
        MatterDeviceStandIn lamp = commissionedLamp();
        MqttClient hub = new MqttClient(broker.url, "hub", new MemoryPersistence());
        try {
            connect("lamp1");
            // The cloud's ACL has one entry, privilege 5 with subjects 7 and 8, and the report API
            // answers true.
            sdk.cloud.answer("m.thing.device.matter.acl.sync", JSON.parseArray("[{\"privilege\":5,\"subjects\":[7,8]}]"));
            sdk.cloud.answer("smartlife.m.device.matter.acl.report", true);
            Got written = new Got();
            matter.getFabricManager().writeAccessControlList("lamp1", written);
            assertEquals(true, written.await().result);
            // Read back from the access-control attribute on endpoint 0, the entry keeps subjects
            // 7 and 8 as Longs, and the report posted to the cloud lists the same subjects.
            List<?> acl = (List<?>) lamp.read(ChipAttributePath.newInstance(0, MatterDeviceStandIn.ACCESS_CONTROL, 0), 1);
            assertEquals(Arrays.asList(7L, 8L), ((ChipStructs.AccessControlClusterAccessControlEntryStruct) acl.get(0)).subjects);
            assertEquals("[7,8]", JSON.parseObject(sdk.cloud.last("smartlife.m.device.matter.acl.report").postData)
                    .getString("subjects"));

            List<String> sent = new CopyOnWriteArrayList<>();
            hub.connect();
            // The hub subscribes to lamp1's out topic to capture what the SDK publishes. Waiting
            // until the SDK's own MQTT client has subscribed to the in topic keeps the later
            // protocol-23 message from being sent before anyone listens.
            hub.subscribe("smart/mb/out/lamp1", (topic, message) -> sent.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
            Heard.until(() -> PluginManager.service(IThingMqttPlugin.class).getMqttServerInstance().isSubscribe("smart/mb/in/lamp1"));
            Got notified = new Got();
            // notifyAccessControlList must publish a message whose protocol field is 22.
            matter.getFabricManager().notifyAccessControlList("lamp1", notified);
            assertEquals(true, notified.await().result);
            Heard.until(() -> !sent.isEmpty());
            assertEquals(22, JSON.parseObject(sent.get(0)).getIntValue("protocol"));

            // Only requests made after this count are searched, so the node query from
            // commissionedLamp is not mistaken for a new one.
            int queries = sdk.cloud.requests().size();
            try (DeviceStandIn hubDevice = new DeviceStandIn(broker.url, "lamp1")) {
                // A device-side client sends protocol 23 with reqType matterACLSync; the plugin
                // must answer by querying node info for lamp1 alone.
                hubDevice.send(23, JSON.parseObject("{\"data\":{\"reqType\":\"matterACLSync\"}}"));
                Heard.until(() -> sdk.cloud.requests().subList(queries, sdk.cloud.requests().size()).stream()
                        .anyMatch(r -> r.api.equals("smartlife.m.matter.device.node.batch.get")));
            }
            assertEquals("[\"lamp1\"]", JSON.parseObject(sdk.cloud.last("smartlife.m.matter.device.node.batch.get").postData)
                    .getString("devIds"));
        } finally {
            // The hub may never have connected if an earlier step failed, so it disconnects only
            // when connected.
            if (hub.isConnected()) {
                hub.disconnect();
            }
            lamp.stop();
            SignInStandIn.get().logout();
        }
    }

    /**
     * Boolean callback for the ACL calls. Success stores the value, and an error stores false, so
     * the wait in await ends and the assertion of true fails.
     */
    static final class Got implements IThingResultCallback<Boolean> {
        /**
         * Volatile so the thread polling in await sees the value stored by the callback.
         */
        volatile Boolean result;

        @Override
        public void onSuccess(Boolean result) {
            this.result = result;
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            this.result = false;
        }

        Got await() {
            Heard.until(() -> result != null);
            return this;
        }
    }

    @Test
    public void engineFilesComeFromTheCloudAndAnUpToDateOneDoesNotStopTheBatch() throws Exception {
        // No lamp is needed: the test only checks the engine-file downloads that a node query sets
        // off.
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
        // pOld already has a cached engine file at version "1", and the cloud later reports its
        // latest version as "1" with needUpgrade false.
        File old = new File(ThingSmartSdk.getApplication().getFilesDir(), "engine-pOld.json");
        Files.write(old.toPath(), "{\"dps\":[]}".getBytes(StandardCharsets.UTF_8));
        EngineFileCacheManager.INSTANCE.putFilePath("pOld", "fk-pOld", old.getPath(), "1");
        String engine = "{\"dps\":[{\"dpId\":1,\"endpoint\":1,\"cluster\":6,\"attribute\":0,\"commands\":{\"1\":1}}]}";
        // The new engine file is served by the cloud itself: url swaps /api.json in the cloud url
        // for the file path, and the answer's size equals engine.length().
        sdk.cloud.answerRaw("/files/fk-pNew_2.json", engine);
        String url = sdk.cloud.url().replace("/api.json", "/files/fk-pNew_2.json");
        // One batch answer carries pOld, already up to date, and pNew, needing an upgrade to
        // version 2; the test checks that the up-to-date entry does not stop pNew's download.
        sdk.cloud.answer("m.thing.matter.dp.convert.config.batch.get", JSON.parseArray("[{\"productId\":\"pOld\",\"name\":\"fk-pOld_1\","
                + "\"url\":\"" + url + "\",\"latestVersion\":\"1\",\"needUpgrade\":false},{\"productId\":\"pNew\","
                + "\"name\":\"fk-pNew_2\",\"url\":\"" + url + "\",\"latestVersion\":\"2\",\"needUpgrade\":true,\"size\":"
                + engine.length() + "}]"));
        PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                "[{\"devId\":\"plug1\",\"productId\":\"pNew\",\"productVer\":\"1.0\"},"
                        + "{\"devId\":\"plug0\",\"productId\":\"pOld\",\"productVer\":\"1.0\"}]", DeviceRespBean.class));
        try {
            // Both plug0 and plug1 are queried so the batch covers both products; a HashSet fixes
            // no order, and the result callback is not awaited.
            matter.getFabricManager().getDevicesFabricNodes(new java.util.HashSet<>(Arrays.asList("plug0", "plug1")),
                    new MatterPluginTest.Answer<>());
            // The cached key is "fk-pNew", without the "_2" of the name in the answer; its
            // appearance signals that the download finished.
            Heard.until(() -> "fk-pNew".equals(EngineFileCacheManager.INSTANCE.getFileKey("pNew")));
            File got = new File(EngineFileCacheManager.INSTANCE.getFilePathByFileKey("fk-pNew"));
            // The file must sit in a directory named dp_engine and hold exactly the served text.
            assertEquals("dp_engine", got.getParentFile().getName());
            assertEquals(engine, new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
        } finally {
            SignInStandIn.get().logout();
        }
    }

    @Test
    public void onlineListenersHearAConnectionComeAndGo() throws Exception {
        List<String> heard = new CopyOnWriteArrayList<>();
        MatterOnlineListener listener = (devId, online) -> heard.add(devId + " " + online);
        MatterDeviceStandIn lamp = commissionedLamp();
        List<String> status = new CopyOnWriteArrayList<>();
        // The device listener's status calls must run true, false, true across connect, disconnect
        // and reconnect.
        IThingMatterDevice device = matter.newMatterDeviceInstance("lamp1");
        device.registerDevListener(new IDevListener() {
            @Override
            public void onDpUpdate(String devId, String dpStr) {
            }

            @Override
            public void onRemoved(String devId) {
            }

            @Override
            public void onStatusChanged(String devId, boolean online) {
                status.add(devId + " " + online);
            }

            @Override
            public void onNetworkStatusChanged(String devId, boolean status) {
            }

            @Override
            public void onDevInfoUpdate(String devId) {
            }
        });
        try {
            matter.getMatterConnectManager().registerMatterOnlineListener(listener);
            connect("lamp1");
            assertTrue(matter.getMatterConnectManager().isOnline("lamp1"));
            Heard.until(() -> status.contains("lamp1 true"));
            matter.getMatterConnectManager().disconnect("lamp1");
            Heard.until(() -> heard.contains("lamp1 false"));
            assertTrue(!matter.getMatterConnectManager().isOnline("lamp1"));
            Heard.until(() -> status.contains("lamp1 false"));
            // Cleared so that "lamp1 true" below can only come from the second connection.
            heard.clear();
            connect("lamp1");
            // Also waits for a third status call before comparing the exact sequence.
            Heard.until(() -> heard.contains("lamp1 true") && status.size() >= 3);
            assertEquals(Arrays.asList("lamp1 true", "lamp1 false", "lamp1 true"), status);
            heard.clear();
            // With network callbacks enabled, marking the default network inactive must make the
            // online listener hear lamp1 go offline without any disconnect call.
            ShadowConnectivityManager network = shadowOf(ThingSmartSdk.getApplication().getSystemService(ConnectivityManager.class));
            network.setNetworkCallbacksEnabled(true);
            network.setDefaultNetworkActive(false);
            Heard.until(() -> heard.contains("lamp1 false"));
        } finally {
            device.onDestroy();
            matter.getMatterConnectManager().unregisterMatterOnlineListener(listener);
            lamp.stop();
            SignInStandIn.get().logout();
        }
    }

    /** lamp1 as a bridge of sub2 and sub3 (endpoints 2 and 3, both reachable); its meta names its endpoint unless polled. */
    private MatterDeviceStandIn bridgeOfTwo(boolean polled) throws Exception {
        MatterDeviceStandIn bridge = commissionedLamp().reachable(2, true).reachable(3, true);
        // One template fills devId, nodeId and meta from %1$d. For example, String.format(sub, 2)
        // gives devId sub2, nodeId 66-v-2 and matterBridgeSub 2, all under parent lamp1.
        String sub = "{\"devId\":\"sub%1$d\",\"productId\":\"pMatter\",\"productVer\":\"1.0\",\"accessType\":1,"
                + "\"nodeId\":\"66-v-%1$d\",\"meta\":{\"matterBridgeSub\":\"%1$d\"},\"deviceTopo\":{\"parentDevId\":\"lamp1\"},"
                + "\"communication\":{\"communicationNode\":\"lamp1\"}}";
        // lamp1 is added again with accessType 1 and meshId m1; only the non-polled form carries
        // matterBridgeGateway in its meta.
        PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance().addDevList(JSON.parseArray("[{\"devId\":"
                + "\"lamp1\",\"productId\":\"pMatter\",\"productVer\":\"1.0\",\"cloudOnline\":true,\"accessType\":1,\"meshId\":\"m1\","
                + (polled ? "" : "\"meta\":{\"matterBridgeGateway\":\"1\"},") + "\"communication\":{\"communicationNode\":\"lamp1\","
                + "\"communicationModes\":[{\"type\":3}]}}," + String.format(sub, 2) + "," + String.format(sub, 3) + "]",
                DeviceRespBean.class));
        return bridge;
    }

    @Test
    public void aBridgedDevicesReachableChangeIsPostedAndItsOnlineStateFollows() throws Exception {
        MatterDeviceStandIn bridge = bridgeOfTwo(false);
        ThingSmartSdk.getEventBus().register(this);
        try {
            connect("lamp1");
            // Both subs go online from the bridge's reachable flags, and the update for sub2 shows
            // events are posted before the change under test.
            Heard.until(() -> matter.getMatterConnectManager().isOnline("sub2") && matter.getMatterConnectManager().isOnline("sub3"));
            Heard.until(() -> updates.contains("lamp1 sub2"));
            updates.clear();
            // Marking endpoint 3 unreachable must post an update for sub3 and take only sub3
            // offline.
            bridge.reachable(3, false);
            Heard.until(() -> updates.contains("lamp1 sub3"));
            assertFalse(matter.getMatterConnectManager().isOnline("sub3"));
            assertTrue(matter.getMatterConnectManager().isOnline("sub2"));

            // The DP engine subscribed each bridged device under a scoped id of its own: a query reaches one.
            matter.getFabricManager().getDevicesFabricNodes(Collections.singleton("lamp1"), new MatterPluginTest.Answer<>());
            Heard.until(() -> reports.stream().anyMatch(r -> r.startsWith("sub")));
        } finally {
            ThingSmartSdk.getEventBus().unregister(this);
            bridge.stop();
            SignInStandIn.get().logout();
        }
    }

    @Test
    public void aPolledBridgeGoesOnPastADeviceThatIsAlreadyOnline() throws Exception {
        // Reachability here is fetched by calling queryBridgeDeviceReachableStatus. The second
        // call, after endpoint 3 turns unreachable, must still update sub3 even though sub2 is
        // already online.
        MatterDeviceStandIn bridge = bridgeOfTwo(true);
        try {
            connect("lamp1");
            matter.getMatterConnectManager().queryBridgeDeviceReachableStatus("lamp1");
            Heard.until(() -> matter.getMatterConnectManager().isOnline("sub2") && matter.getMatterConnectManager().isOnline("sub3"));
            bridge.reachable(3, false);
            matter.getMatterConnectManager().queryBridgeDeviceReachableStatus("lamp1");
            Heard.until(() -> !matter.getMatterConnectManager().isOnline("sub3"));
            assertTrue(matter.getMatterConnectManager().isOnline("sub2"));
        } finally {
            bridge.stop();
            SignInStandIn.get().logout();
        }
    }

    @Test
    public void aDpQueryOfADeviceGoneOfflineAnswers3027() throws Exception {
        MatterDeviceStandIn lamp = commissionedLamp();
        try {
            connect("lamp1");
            // After a disconnect, a query for data point 1 must answer error code "3027" rather
            // than succeed.
            matter.getMatterConnectManager().disconnect("lamp1");
            Heard.until(() -> !matter.getMatterConnectManager().isOnline("lamp1"));
            String[] answer = new String[1];
            matter.newMatterDeviceInstance("lamp1").getDpList(Collections.singletonList("1"), new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    answer[0] = code;
                }

                @Override
                public void onSuccess() {
                    answer[0] = "ok";
                }
            });
            Heard.until(() -> answer[0] != null);
            assertEquals("3027", answer[0]);
        } finally {
            lamp.stop();
            SignInStandIn.get().logout();
        }
    }

    @Test
    public void aDeviceWithoutCommunicationInfoIsSyncedAndItsFabricsAreRead() throws Exception {
        MatterDeviceStandIn lamp = commissionedLamp();
        try {
            // Re-adds lamp1 with no communication block; the node sync must still return node
            // 0x42, and connecting must still work.
            PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                    "[{\"devId\":\"lamp1\",\"productId\":\"pMatter\",\"productVer\":\"1.0\",\"cloudOnline\":true}]",
                    DeviceRespBean.class));
            MatterPluginTest.Answer<ArrayList<DeviceNodeBean>> nodes = new MatterPluginTest.Answer<>();
            matter.getFabricManager().getDevicesFabricNodes(Collections.singleton("lamp1"), nodes);
            assertEquals(0x42, nodes.await().result.get(0).nodeId);
            connect("lamp1");
            // An empty vendor-info answer still lets readFabrics return the single fabric.
            sdk.cloud.answer("m.thing.matter.vendor.info.get", JSON.parseArray("[]"));
            MatterPluginTest.Answer<List<OperationalFabricInfo>> fabrics = new MatterPluginTest.Answer<>();
            matter.newMatterMultipleFabricDeviceInstance("lamp1").readFabrics(fabrics);
            assertEquals(1, fabrics.await().result.size());
        } finally {
            lamp.stop();
            SignInStandIn.get().logout();
        }
    }

    @Test
    public void commandsThroughThePipelineLeaveNoThreadBehind() throws Exception {
        MatterDeviceStandIn lamp = commissionedLamp();
        try {
            connect("lamp1");
            sdk.cloud.answer("m.thing.matter.vendor.info.get", JSON.parseArray("[]"));
            IThingMatterMultipleFabricDevice admin = matter.newMatterMultipleFabricDeviceInstance("lamp1");
            int threads = 0;
            // Nine reads, i from 0 to 8; the count is taken after the first read, so threads
            // started by one command are already included.
            for (int i = 0; i <= 8; i++) {
                MatterPluginTest.Answer<List<OperationalFabricInfo>> fabrics = new MatterPluginTest.Answer<>();
                admin.readFabrics(fabrics);
                assertEquals(1, fabrics.await().result.size());
                if (i == 0) {
                    threads = Thread.getAllStackTraces().size(); // after the first command, its timer's thread included
                }
            }
            int after = Thread.getAllStackTraces().size(); // eight commands later: a thread kept per command would add eight
            // Eight more commands may add at most three threads; for example, a count of 40 after
            // the first read needs fewer than 44 at the end.
            assertTrue(threads + " threads, then " + after, after < threads + 4);
        } finally {
            lamp.stop();
            SignInStandIn.get().logout();
        }
    }
}
