package com.calverex.sdk.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.analysis.ConnectStatusManager;
import com.calverex.sdk.device.analysis.utils.DevControllerEventAnalysis;
import com.calverex.sdk.device.deviceservice.ThingDeviceServiceManager;
import com.calverex.sdk.device.presnter.ThingGwOTACheck;
import com.calverex.smart.android.device.deviceservice.api.DeviceServiceListener;
import com.calverex.smart.android.device.deviceservice.bean.ServiceCancel;
import com.calverex.smart.android.device.deviceservice.bean.ServiceInfo;
import com.calverex.smart.android.device.deviceservice.bean.ServiceResponse;
import com.calverex.smart.android.tangram.api.ThingConfig;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.mqtt.MqttErrorCode;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.api.WifiSignalListener;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.enums.DPEventSrcEnum;
import com.calverex.smart.standin.CloudStandIn;
import com.calverex.smart.standin.DeviceStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceExtrasTest {

    @Rule
    public final CloudRule rule = new CloudRule();
    @Rule
    public final BrokerRule broker = new BrokerRule();

    private IThingDevicePlugin devices;

    private static final String DEVICES = "[{\"devId\":\"cs1\",\"productId\":\"pLamp\",\"productVer\":\"2.0\",\"cloudOnline\":true,"
            + "\"deviceBizPropBean\":{\"cloudConnectLastUpdateTime\":1000}},"
            + "{\"devId\":\"cs2\",\"productId\":\"pLamp\",\"productVer\":\"2.0\",\"dps\":{\"1\":true},\"dpsTime\":{\"1\":5000000}},"
            + "{\"devId\":\"cs3\",\"productId\":\"pLamp\",\"productVer\":\"2.0\","
            + "\"productRefBean\":{\"productId\":\"pLamp\",\"configMetas\":{\"tyabiku9rw\":1}}},"
            + "{\"devId\":\"gwx\",\"productId\":\"pGw\",\"productVer\":\"1.0\"},"
            + "{\"devId\":\"subA\",\"nodeId\":\"nA\",\"deviceTopo\":{\"parentDevId\":\"gwx\"}},"
            + "{\"devId\":\"subB\",\"nodeId\":\"nB\",\"deviceTopo\":{\"parentDevId\":\"gwx\"}},"
            + "{\"devId\":\"subC\",\"nodeId\":\"nC\",\"deviceTopo\":{\"parentDevId\":\"gwx\"}},"
            + "{\"devId\":\"srv1\",\"meta\":{\"supportLanPlus\":\"{\\\"server\\\":[\\\"cast\\\"]}\"}},"
            + "{\"devId\":\"cli1\",\"meta\":{\"supportLanPlus\":\"{\\\"client\\\":[\\\"cast\\\"]}\"}}]";

    @Before
    public void load() {
        ThingConfig.path("sdk:control").put("dp_buried", "{\"enable_connect_report\":true,\"enable_online_overwrite\":true,"
                + "\"enable_dp_overwrite\":true,\"check_dps\":true,\"r_i_time\":60,\"r_cnt\":2}");
        devices = PluginManager.service(IThingDevicePlugin.class);
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray(
                "[{\"id\":\"pLamp\",\"productVer\":\"2.0\",\"category\":\"dj\"}]", ProductBean.class));
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(DEVICES, DeviceRespBean.class));
        Heard.until(() -> PluginManager.service(IThingMqttPlugin.class).getMqttServerInstance().isSubscribe("smart/mb/in/cli1"));
    }

    @Test
    public void connectStatusGoesOutOnceForEachDeviceAndTheNewerOnlineStateStays() {
        rule.cloud.answer(ConnectStatusReportBusiness.API_CONNECT_STATUS_REPORT, true);
        for (String devId : List.of("cs1", "cs2", "cs1", "cs3")) {
            ConnectStatusManager.INSTANCE.reportConnectStatus(devId, 1);
        }
        Heard.until(() -> rule.cloud.last(ConnectStatusReportBusiness.API_CONNECT_STATUS_REPORT) != null);
        List<CloudStandIn.Received> sent = new ArrayList<>(rule.cloud.requests());
        sent.removeIf(received -> !received.api.equals(ConnectStatusReportBusiness.API_CONNECT_STATUS_REPORT));
        assertEquals(1, sent.size());
        assertEquals(List.of("cs1", "cs2", "cs3"),
                JSON.parseArray(JSON.parseObject(sent.get(0).postData).getString("devIds"), String.class));

        DeviceRespBean cached = devices.getDevListCacheManager().getDevRespBean("cs1");
        ConnectStatusManager.INSTANCE.updateDevCloudOnline("cs1", false, 500);
        assertTrue(cached.isCloudOnline());
        ConnectStatusManager.INSTANCE.updateDevCloudOnline("cs1", false, 2000);
        assertFalse(cached.isCloudOnline());
        assertEquals(2000, cached.getDeviceBizPropBean().getCloudConnectLastUpdateTime());
    }

    @Test
    public void olderDataPointsGiveWayToTheCachedNewerOnes() {
        DeviceRespBean fresh = JSON.parseObject("{\"devId\":\"cs2\",\"productId\":\"pLamp\",\"productVer\":\"2.0\","
                + "\"dps\":{\"1\":false,\"2\":7},\"dpsTime\":{\"1\":4000000,\"2\":4000000}}", DeviceRespBean.class);
        ConnectStatusManager.INSTANCE.mergeDeviceRespBeanDps(fresh, devices.getDevListCacheManager().getDevRespBean("cs2"));
        // The merge writes each dp's value, then its time: wait for the time, the last write.
        Heard.until(() -> Long.valueOf(5000000L).equals(fresh.getDpsTime().get("1")));
        assertEquals(true, fresh.getDps().get("1"));
        assertEquals(7, fresh.getDps().get("2"));
    }

    @Test
    public void repeatedPublishIsFlaggedAndMqttStateIsAnswered() {
        DevControllerEventAnalysis analysis = DevControllerEventAnalysis.INSTANCE;
        for (int i = 0; i < 4; i++) {
            analysis.recordPublishDpEvent("cs1", DPEventSrcEnum.MQTT, "{\"1\":true}");
            analysis.recordPublishDpEvent("cs2", DPEventSrcEnum.MQTT, "{\"1\":" + (i % 2 == 0) + "}");
        }
        assertTrue(analysis.repeatPublishDpsCheck("cs1"));
        assertFalse(analysis.repeatPublishDpsCheck("cs2"));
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
            Heard.until(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
                return results.size() == 3;
            });
        }
        assertEquals(List.of(true, false, false), results);
    }

    /** Keeps the last of each service event and callback. */
    static class ServiceEvents implements DeviceServiceListener, IResultCallback {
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
            confirmed = permit ? serviceInfo : null;
        }

        @Override
        public void onCanceled(ServiceCancel serviceCancel) {
            canceled = serviceCancel;
        }

        @Override
        public void onSyncResponse(String devId, ServiceResponse data) {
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
            assertEquals(8009, ((JSONObject) events.confirmed.getDesc()).getIntValue("port"));

            ServiceCancel cancel = new ServiceCancel();
            cancel.setService("cast");
            cancel.setServer("srv1");
            cancel.setClient("cli1");
            services.serviceCancel(cancel, events);
            Heard.until(() -> events.canceled != null);

            services.serviceSync("cli1", "cast", List.of("srv1", "gone"), events);
            Heard.until(() -> events.synced != null);
            assertEquals(1, events.synced.getServers().get(0).getStatus());
            assertEquals(0, events.synced.getServers().get(1).getStatus());
            Heard.until(() -> events.results.size() == 4);
        } finally {
            services.removeDeviceServiceListener(events);
        }
        assertEquals(List.of("ok", "ok", "ok", "ok"), events.results);
        services.serviceDiscovery("nobody", "cast", events);
        assertEquals("error " + MqttErrorCode.DEV_PUBLISH_ERROR, events.results.get(4));
    }

    @Test
    public void configMetasHideADeviceFromTheHomePage() {
        assertTrue(DeviceBeanBusinessHelper.hideOnHomePage(devices.getDevListCacheManager().getDev("cs3")));
        assertFalse(DeviceBeanBusinessHelper.hideOnHomePage(devices.getDevListCacheManager().getDev("cs1")));
    }
}
