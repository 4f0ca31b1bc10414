package com.calverex.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.ble.BleHost;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.analysis.ConnectStatusManager;
import com.calverex.sdk.device.analysis.utils.DevControllerEventAnalysis;
import com.calverex.sdk.device.deviceservice.ThingDeviceServiceManager;
import com.calverex.sdk.device.presnter.ThingGwOTACheck;
import com.calverex.sdk.hardware.LanDeviceManager;
import com.calverex.sdk.hardware.LanDeviceTest;
import com.calverex.sdk.home.Got;
import com.calverex.sdk.home.HomeDetailTest;
import com.calverex.smart.android.ble.IThingBleManager;
import com.calverex.smart.android.ble.builder.BleConnectBuilder;
import com.calverex.smart.android.device.deviceservice.api.DeviceServiceListener;
import com.calverex.smart.android.device.deviceservice.bean.ServiceCancel;
import com.calverex.smart.android.device.deviceservice.bean.ServiceInfo;
import com.calverex.smart.android.device.deviceservice.bean.ServiceResponse;
import com.calverex.smart.android.tangram.api.ThingConfig;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.mqtt.MqttErrorCode;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.WifiSignalListener;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;
import com.calverex.smart.standin.BleDeviceStandIn;
import com.calverex.smart.standin.CloudStandIn;
import com.calverex.smart.standin.DeviceStandIn;
import com.calverex.smart.standin.LanDeviceStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceExtrasTest {

    @Rule
    public final CloudRule rule = new CloudRule();
    @Rule
    public final BrokerRule broker = new BrokerRule();

    private IThingDevicePlugin devices;

    private static final String KEY = "0123456789abcdef";
    /**
     * cs1 to cs3 share pLamp, and only cs3 carries a productRefBean with config metas. gwx is the
     * parent of subA, subB and subC, each with its own node id. srv1 and cli1 carry supportLanPlus
     * as a JSON string embedded in a string, naming cast under server and client respectively.
     */
    private static final String DEVICES = "[{\"devId\":\"cs1\",\"productId\":\"pLamp\",\"productVer\":\"2.0\"},"
            + "{\"devId\":\"cs2\",\"productId\":\"pLamp\",\"productVer\":\"2.0\"},"
            + "{\"devId\":\"cs3\",\"productId\":\"pLamp\",\"productVer\":\"2.0\","
            + "\"productRefBean\":{\"productId\":\"pLamp\",\"configMetas\":{\"tyabiku9rw\":1}}},"
            + "{\"devId\":\"gwx\",\"productId\":\"pGw\",\"productVer\":\"1.0\"},"
            + "{\"devId\":\"subA\",\"nodeId\":\"nA\",\"deviceTopo\":{\"parentDevId\":\"gwx\"}},"
            + "{\"devId\":\"subB\",\"nodeId\":\"nB\",\"deviceTopo\":{\"parentDevId\":\"gwx\"}},"
            + "{\"devId\":\"subC\",\"nodeId\":\"nC\",\"deviceTopo\":{\"parentDevId\":\"gwx\"}},"
            + "{\"devId\":\"srv1\",\"meta\":{\"supportLanPlus\":\"{\\\"server\\\":[\\\"cast\\\"]}\"}},"
            + "{\"devId\":\"cli1\",\"meta\":{\"supportLanPlus\":\"{\\\"client\\\":[\\\"cast\\\"]}\"}}]";

    @Before
    public void load() throws Exception {
        // Written before loadConfig is invoked below, so the forced reread picks up these flags.
        ThingConfig.path("sdk:control").put("dp_buried", "{\"enable_connect_report\":true,\"enable_online_overwrite\":true,"
                + "\"enable_dp_overwrite\":true,\"check_dps\":true,\"r_i_time\":60,\"r_cnt\":2}");
        // ConnectStatusManager reads the setting at its first use, once a process; the tests share one
        // process, so it reads it again here as at a first use.
        Method loadConfig = ConnectStatusManager.class.getDeclaredMethod("loadConfig");
        // loadConfig is reached with getDeclaredMethod and setAccessible and invoked on the
        // singleton instance, the same object the tests later use.
        loadConfig.setAccessible(true);
        loadConfig.invoke(ConnectStatusManager.INSTANCE);
        devices = PluginManager.service(IThingDevicePlugin.class);
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray(
                "[{\"id\":\"pLamp\",\"productVer\":\"2.0\",\"category\":\"dj\"}]", ProductBean.class));
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(DEVICES, DeviceRespBean.class));
        // Setup waits for a subscription on cli1's inbound topic before any test runs.
        Heard.until(() -> PluginManager.service(IThingMqttPlugin.class).getMqttServerInstance().isSubscribe("smart/mb/in/cli1"));
    }

    /** The device ids of every connect-status report the cloud got. */
    private List<String> reportedIds() {
        List<String> ids = new ArrayList<>();
        for (CloudStandIn.Received received : rule.cloud.requests()) {
            if (received.api.equals(ConnectStatusReportBusiness.API_CONNECT_STATUS_REPORT)) {
                ids.addAll(JSON.parseArray(JSON.parseObject(received.postData).getString("devIds"), String.class));
            }
        }
        return ids;
    }

    @Test
    public void eachDeviceWhoseLinkComesUpIsReportedOnce() throws Exception {
        // The cloud answers connect-status reports with true. bleR's link comes up, drops, and
        // comes up again, which is two link-ups for one device.
        rule.cloud.answer(ConnectStatusReportBusiness.API_CONNECT_STATUS_REPORT, true);
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                "[{\"devId\":\"bleR\",\"productId\":\"pLamp\",\"productVer\":\"2.0\",\"mac\":\"A0:00:00:00:00:27\"},"
                        + "{\"devId\":\"lanR\",\"productId\":\"pLamp\",\"productVer\":\"2.0\",\"localKey\":\"" + KEY + "\"}]",
                DeviceRespBean.class));
        BleHost.on();
        BleHost.attach("A0:00:00:00:00:27", new BleDeviceStandIn(null, Map.of()));
        IThingBleManager ble = PluginManager.service(IThingBlePlugin.class).getThingBleManager();
        ble.connectBleDevice(List.of(new BleConnectBuilder().setDevId("bleR")));
        Heard.until(() -> ble.isBleLocalOnline("bleR"));
        BleHost.drop("A0:00:00:00:00:27");
        Heard.until(() -> !ble.isBleLocalOnline("bleR"));
        ble.connectBleDevice(List.of(new BleConnectBuilder().setDevId("bleR")));
        Heard.until(() -> ble.isBleLocalOnline("bleR"));

        int udpPort = LanDeviceTest.startLanOnFreePort();
        try (LanDeviceStandIn lan = new LanDeviceStandIn("lanR", KEY, 1, "{}")) {
            LanDeviceManager.tcpPort = lan.tcpPort();
            lan.broadcast("127.0.0.1", udpPort, 100);
            // The LAN link comes up last, so its report carries or follows any earlier one.
            Heard.until(() -> reportedIds().contains("lanR"));
        } finally {
            // The LAN service is stopped even when the wait fails.
            LanDeviceManager.getInstance().stopService();
        }
        // Sorting removes any dependence on report order. The exact list allows one report per
        // device, even though bleR came up twice.
        assertEquals(List.of("bleR", "lanR"), reportedIds().stream().sorted().toList());
    }

    /** Loads home 27 from the cloud with these devices and their extra properties. */
    private void loadHome(String deviceList, String props) {
        // Answers the batch-invoke API with three results in one batch: the location, the device
        // list and the extended properties. getHomeDetail on home 27 is then blocked on through
        // Got.await until its callback arrives.
        JSONArray batch = new JSONArray();
        batch.add(HomeDetailTest.api("m.life.location.get", "{\"gid\":27,\"name\":\"Home\",\"role\":2}"));
        batch.add(HomeDetailTest.api("m.life.my.group.device.list", deviceList));
        batch.add(HomeDetailTest.api("m.life.device.ext.prop.list", props));
        rule.cloud.answer("thing.m.api.batch.invoke", batch);
        Got<HomeBean> got = new Got<>();
        PluginManager.service(IThingHomePlugin.class).newHomeInstance(27).getHomeDetail(Got.home(got));
        got.await();
    }

    @Test
    public void aSecondHomeLoadKeepsTheCachedStateWhereItIsNewer() {
        // First load: old1 online with dp 1 true at time 5000000, and both devices at cloud time
        // 2000. Second load: old1 offline with dp 1 false at 4000000, a new dp 2 of 7, and cloud
        // time 1000; new1 offline at cloud time 3000.
        loadHome("[{\"devId\":\"old1\",\"productId\":\"pLamp\",\"productVer\":\"2.0\",\"cloudOnline\":true,"
                        + "\"dps\":{\"1\":true},\"dpsTime\":{\"1\":5000000}},"
                        + "{\"devId\":\"new1\",\"productId\":\"pLamp\",\"productVer\":\"2.0\",\"cloudOnline\":true}]",
                "[{\"devId\":\"old1\",\"cloudConnectLastUpdateTime\":2000},{\"devId\":\"new1\",\"cloudConnectLastUpdateTime\":2000}]");
        loadHome("[{\"devId\":\"old1\",\"productId\":\"pLamp\",\"productVer\":\"2.0\",\"cloudOnline\":false,"
                        + "\"dps\":{\"1\":false,\"2\":7},\"dpsTime\":{\"1\":4000000,\"2\":4000000}},"
                        + "{\"devId\":\"new1\",\"productId\":\"pLamp\",\"productVer\":\"2.0\",\"cloudOnline\":false}]",
                "[{\"devId\":\"old1\",\"cloudConnectLastUpdateTime\":1000},{\"devId\":\"new1\",\"cloudConnectLastUpdateTime\":3000}]");
        DeviceRespBean older = devices.getDevListCacheManager().getDevRespBean("old1");
        // old1 stays online because its cached cloud time 2000 is newer than the reloaded 1000.
        Heard.until(older::isCloudOnline);
        // The merge writes each dp's value, then its time: wait for the time, the last write.
        Heard.until(() -> Long.valueOf(5000000L).equals(older.getDpsTime().get("1")));
        // dp 1 keeps true because 5000000 beats 4000000, while dp 2, which was absent before,
        // takes the loaded 7.
        assertEquals(true, older.getDps().get("1"));
        assertEquals(7, older.getDps().get("2"));
        DeviceRespBean newer = devices.getDevListCacheManager().getDevRespBean("new1");
        // new1 goes offline because the reloaded cloud time 3000 beats the cached 2000.
        assertFalse(newer.isCloudOnline());

        // The app may still hand over a cloud state with its time.
        ConnectStatusManager.INSTANCE.updateDevCloudOnline("new1", true, 2500);
        // 2500 is older than the cached 3000, so the online state is not applied. 4000 is newer,
        // so it applies and its time is recorded.
        assertFalse(newer.isCloudOnline());
        ConnectStatusManager.INSTANCE.updateDevCloudOnline("new1", true, 4000);
        assertTrue(newer.isCloudOnline());
        assertEquals(4000, newer.getDeviceBizPropBean().getCloudConnectLastUpdateTime());
    }

    @Test
    public void repeatedPublishIsFlaggedAndMqttStateIsAnswered() {
        DevControllerEventAnalysis analysis = DevControllerEventAnalysis.INSTANCE;
        // Four publishes per device: cs1 sends the same payload each time, while cs2 alternates
        // true, false, true, false because i % 2 == 0 holds on even i.
        for (int i = 0; i < 4; i++) {
            analysis.recordPublishDpEvent("cs1", DPEventSrcEnum.MQTT, "{\"1\":true}");
            analysis.recordPublishDpEvent("cs2", DPEventSrcEnum.MQTT, "{\"1\":" + (i % 2 == 0) + "}");
        }
        assertTrue(analysis.repeatPublishDpsCheck("cs1"));
        assertFalse(analysis.repeatPublishDpsCheck("cs2"));
        // cs3 and the sub-device subA, both in the device list, answer true. An id missing from
        // the list answers false.
        assertTrue(analysis.isSubscribe("cs3"));
        assertTrue(analysis.isSubscribe("subA"));
        assertFalse(analysis.isSubscribe("nobody"));
        assertTrue(analysis.mqttIsRealConnect());
    }

    @Test
    public void eachDeviceIsAskedForItsOwnWifiSignal() throws Exception {
        List<String> heard = new ArrayList<>();
        WifiSignalListener listener = new WifiSignalListener() {
            @Override
            public void onSignalValueFind(String signal) {
                heard.add(signal);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                heard.add("error " + errorCode);
            }
        };
        try (DeviceStandIn near = new DeviceStandIn(broker.url, "srv1");
             DeviceStandIn far = new DeviceStandIn(broker.url, "cli1")) {
            near.setWifiSignal(-40);
            far.setWifiSignal(-70);
            DevControllerEventAnalysis.INSTANCE.checkWifiSignal("srv1", listener);
            Heard.until(() -> heard.size() == 1);
            DevControllerEventAnalysis.INSTANCE.checkWifiSignal("cli1", listener);
            Heard.until(() -> heard.size() == 2);
        }
        // The signals arrive as strings, "-40" and "-70".
        assertEquals(List.of("-40", "-70"), heard);
    }

    @Test
    public void gatewayTellsHowItsSubDeviceIsUpgraded() throws Exception {
        List<Boolean> results = new ArrayList<>();
        try (DeviceStandIn gateway = new DeviceStandIn(broker.url, "gwx")) {
            gateway.setSubDeviceOtaType("nA", 1);
            gateway.setSubDeviceOtaType("nB", 0);
            ThingGwOTACheck.INSTANCE.check(devices.getDevListCacheManager().getDev("subA"), results::add);
            Heard.until(() -> results.size() == 1);
            ThingGwOTACheck.INSTANCE.check(devices.getDevListCacheManager().getDev("subB"), results::add);
            Heard.until(() -> results.size() == 2);
            ThingGwOTACheck.INSTANCE.check(devices.getDevListCacheManager().getDev("subC"), results::add);
            // The third check resolves only as the main looper advances. Each poll idles it 21
            // seconds of simulated time until a result arrives, and the result for subC is false.
            Heard.until(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
                return results.size() == 3;
            });
        }
        assertEquals(List.of(true, false, false), results);
    }

    /** Keeps the last of each service event and callback. */
    static class ServiceEvents implements DeviceServiceListener, IResultCallback {
        /**
         * The fields are volatile so that Heard.until's polling on the test thread sees writes
         * made on other threads.
         */
        volatile ServiceInfo discovered;
        volatile ServiceInfo confirmed;
        volatile ServiceCancel canceled;
        volatile ServiceResponse synced;
        final List<String> results = new ArrayList<>();

        @Override
        public void onDiscovered(ServiceInfo serviceInfo) {
            discovered = serviceInfo;
        }

        @Override
        public void onConfirmed(ServiceInfo serviceInfo, boolean permit) {
            // A denied confirmation leaves the field null, so the wait on it ends only on a
            // permit.
            confirmed = permit ? serviceInfo : null;
        }

        @Override
        public void onCanceled(ServiceCancel serviceCancel) {
            canceled = serviceCancel;
        }

        @Override
        public void onSyncResponse(String devId, ServiceResponse data) {
            // Only sync responses for cli1 are kept; any other device's response sets null.
            synced = devId.equals("cli1") ? data : null;
        }

        @Override
        public void onError(String code, String error) {
            results.add("error " + code);
        }

        @Override
        public void onSuccess() {
            results.add("ok");
        }
    }

    @Test
    public void devicesNegotiateAServiceThroughTheApp() throws Exception {
        ThingDeviceServiceManager services = ThingDeviceServiceManager.INSTANCE;
        // Supported services come from the supportLanPlus meta. cs1 has none, so it gives null.
        // Server and client lists pick devices by the role they list for cast.
        assertEquals(List.of("cast"), services.getSupportServices("srv1").getServer());
        assertNull(services.getSupportServices("cs1"));
        assertEquals(List.of("srv1"), services.getServerDevices("cast"));
        assertEquals(List.of("cli1"), services.getClientDevices("cast"));

        ServiceEvents events = new ServiceEvents();
        services.addDeviceServiceListener(events);
        try (DeviceStandIn server = new DeviceStandIn(broker.url, "srv1");
             DeviceStandIn client = new DeviceStandIn(broker.url, "cli1")) {
            server.offerService("cast", JSON.parseObject("{\"port\":8009}"));
            services.serviceDiscovery("cli1", "cast", events);
            Heard.until(() -> events.discovered != null);
            assertEquals("srv1", events.discovered.getServer());
            assertEquals("cli1", events.discovered.getClient());

            services.serviceConfirm(events.discovered, true, events);
            Heard.until(() -> events.confirmed != null);
            // The confirmed description round-trips as a JSONObject still holding port 8009.
            assertEquals(8009, ((JSONObject) events.confirmed.getDesc()).getIntValue("port"));

            ServiceCancel cancel = new ServiceCancel();
            cancel.setService("cast");
            cancel.setServer("srv1");
            cancel.setClient("cli1");
            services.serviceCancel(cancel, events);
            Heard.until(() -> events.canceled != null);

            // srv1 is known and answers with status 1. "gone" is not a device here and gets status
            // 0.
            services.serviceSync("cli1", "cast", List.of("srv1", "gone"), events);
            Heard.until(() -> events.synced != null);
            assertEquals(1, events.synced.getServers().get(0).getStatus());
            assertEquals(0, events.synced.getServers().get(1).getStatus());
            // Discovery, confirm, cancel and sync each end with one "ok" on the result callback,
            // four in all.
            Heard.until(() -> events.results.size() == 4);
        } finally {
            // The listener is removed even when an assertion fails. The callback passed directly
            // to the next call still hears results.
            services.removeDeviceServiceListener(events);
        }
        assertEquals(List.of("ok", "ok", "ok", "ok"), events.results);
        // An unknown device makes discovery fail at once with DEV_PUBLISH_ERROR, recorded as the
        // fifth result.
        services.serviceDiscovery("nobody", "cast", events);
        assertEquals("error " + MqttErrorCode.DEV_PUBLISH_ERROR, events.results.get(4));
    }

    @Test
    public void configMetasHideADeviceFromTheHomePage() {
        // cs3 carries config metas in its productRefBean and is hidden. cs1 has no product
        // reference and is not hidden.
        assertTrue(DeviceBeanBusinessHelper.hideOnHomePage(devices.getDevListCacheManager().getDev("cs3")));
        assertFalse(DeviceBeanBusinessHelper.hideOnHomePage(devices.getDevListCacheManager().getDev("cs1")));
    }
}
