/*
 * Robolectric tests of the BLE plug-in. Devices are attached to BleHost at given addresses, and
 * scripted cloud answers come from CloudRule, with BrokerRule also applied. The tests cover
 * sending dps to a directly connected device and to a sub-device through its gateway, online
 * events for a gateway and its children, an empty dp payload, the BLE-Wi-Fi reset check followed
 * by the reset, and the batching of beacon flash-data lookups. Before each test, loadDevices calls
 * BleHost.on() and fills the device cache. Callbacks and events are recorded as strings in heard,
 * and each test waits with Heard.until before asserting.
 */
package com.calverex.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.ble.core.bw.BWAdvProcessor;
import com.calverex.sdk.ble.core.manager.ResetScanDeviceManager;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.ble.IThingBleManager;
import com.calverex.smart.android.ble.api.CheckResultBean;
import com.calverex.smart.android.ble.api.ScanDeviceBean;
import com.calverex.smart.android.ble.bean.CheckDeviceSetting;
import com.calverex.smart.android.ble.bean.ResetBleSetting;
import com.calverex.smart.android.ble.builder.BleConnectBuilder;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.event.DeviceOnlineStatusEventModel;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.BWAdvData;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.standin.BleDeviceStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BleDeviceTest {

    @Rule
    public final CloudRule rule = new CloudRule();
    @Rule
    public final BrokerRule broker = new BrokerRule();

    /**
     * plug and hub have MAC addresses. sub1 and sub2 have no MAC, only a node id under the parent
     * hub, and the hub reports online state for those node ids.
     */
    static final String DEVICES = "[{\"devId\":\"plug\",\"productId\":\"pBle\",\"productVer\":\"1.0\",\"mac\":\"A0:00:00:00:00:01\"},"
            + "{\"devId\":\"hub\",\"productId\":\"pBle\",\"productVer\":\"1.0\",\"mac\":\"A0:00:00:00:00:02\"},"
            + "{\"devId\":\"sub1\",\"productId\":\"pBle\",\"productVer\":\"1.0\",\"nodeId\":\"c1\",\"deviceTopo\":{\"parentDevId\":\"hub\"}},"
            + "{\"devId\":\"sub2\",\"productId\":\"pBle\",\"productVer\":\"1.0\",\"nodeId\":\"c2\",\"deviceTopo\":{\"parentDevId\":\"hub\"}}]";
    /**
     * Dp 1 is a bool switch and dp 4 is an enum with the range eco, hot. The property of dp 4 is a
     * JSON string nested inside this JSON.
     */
    static final String PRODUCTS = "[{\"id\":\"pBle\",\"productVer\":\"1.0\",\"schemaInfo\":{\"schemaMap\":{"
            + "\"1\":{\"id\":\"1\",\"code\":\"switch\",\"type\":\"obj\",\"schemaType\":\"bool\"},"
            + "\"4\":{\"id\":\"4\",\"code\":\"mode\",\"type\":\"obj\",\"schemaType\":\"enum\",\"property\":\"{\\\"range\\\":[\\\"eco\\\",\\\"hot\\\"]}\"}}}}]";

    private IThingDevicePlugin devices;
    private IThingBleManager ble;
    /**
     * The list is copy-on-write because callbacks can append to it while Heard.until reads it on
     * the test thread.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();

    /** Hears the event bus. */
    public class Events {
        public void onEvent(DeviceOnlineStatusEventModel model) {
            heard.add(model.getDevId() + (model.isOnline() ? " online" : " offline"));
        }
    }

    final IResultCallback callback = new IResultCallback() {
        @Override
        public void onError(String code, String error) {
            heard.add("error " + code);
        }

        @Override
        public void onSuccess() {
            heard.add("ok");
        }
    };

    /**
     * Only dp updates are recorded, as the device id followed by the dp JSON.
     */
    IDevListener listener(String devId) {
        return new IDevListener() {
            @Override
            public void onDpUpdate(String id, String dpStr) {
                heard.add(id + " " + dpStr);
            }

            @Override
            public void onRemoved(String id) {
            }

            @Override
            public void onStatusChanged(String id, boolean online) {
            }

            @Override
            public void onNetworkStatusChanged(String id, boolean status) {
            }

            @Override
            public void onDevInfoUpdate(String id) {
            }
        };
    }

    @Before
    public void loadDevices() {
        // BleHost is switched on before the BLE manager is fetched below.
        BleHost.on();
        devices = PluginManager.service(IThingDevicePlugin.class);
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray(PRODUCTS, ProductBean.class));
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(DEVICES, DeviceRespBean.class));
        ble = PluginManager.service(IThingBlePlugin.class).getThingBleManager();
    }

    /**
     * Waits until the plug-in reports the device as locally online, so a test does not publish to
     * a device that is still connecting.
     */
    private void connect(String devId) {
        ble.connectBleDevice(Collections.singletonList(new BleConnectBuilder().setDevId(devId)));
        Heard.until(() -> ble.isBleLocalOnline(devId));
    }

    @Test
    public void dataPointsGoToTheDeviceAndItsReportReachesTheCache() {
        // The plug starts with no dps. Publishing before connect fails at once with the offline
        // error and no "ok".
        BleDeviceStandIn plug = BleHost.attach("A0:00:00:00:00:01", new BleDeviceStandIn(null, Map.of()));
        ble.publishDps("plug", "{\"1\":true}", callback);
        assertEquals(List.of("error " + ThingBleManager.ERROR_OFFLINE), heard);
        heard.clear();
        connect("plug");
        devices.newDeviceInstance("plug").registerDevListener(listener("plug"));

        ble.publishDps("plug", "{\"1\":true,\"4\":\"hot\"}", callback);
        // Two entries are expected: "ok" from the callback and the dp report from the listener.
        Heard.until(() -> heard.size() == 2);

        assertEquals(List.of("ok", "plug {\"1\":true,\"4\":\"hot\"}"), heard);
        // On the device, "hot" is stored as "01", which is its position 1 in the range eco, hot.
        // The cache keeps the text "hot".
        assertEquals(Map.of("1", true, "4", "01"), plug.getDps());
        assertEquals("hot", devices.getDevListCacheManager().getDev("plug").getDps().get("4"));
    }

    @Test
    public void gatewayCarriesItsSubDevices() {
        // The hub reports node c1 as online and node c2 as offline.
        BleDeviceStandIn hub = BleHost.attach("A0:00:00:00:00:02",
                new BleDeviceStandIn(null, Map.of("c1", true, "c2", false)));
        ThingSmartSdk.getEventBus().register(new Events());
        connect("hub");
        Heard.until(() -> heard.size() == 3);
        // The entries are sorted because the three online events are not required to arrive in a
        // fixed order.
        assertEquals(List.of("hub online", "sub1 online", "sub2 offline"), heard.stream().sorted().toList());
        assertTrue(ble.isBleLocalOnline("sub1"));
        heard.clear();
        devices.newDeviceInstance("sub1").registerDevListener(listener("sub1"));

        ble.publishDps("sub1", "{\"1\":true}", callback);
        Heard.until(() -> heard.size() == 2);

        assertEquals(List.of("ok", "sub1 {\"1\":true}"), heard);
        // The write to sub1 lands on the hub, stored under node c1.
        assertEquals(true, hub.getSubDps("c1").get("1"));
        assertEquals(true, devices.getDevListCacheManager().getDev("sub1").getDps().get("1"));
    }

    @Test
    public void emptyDpsToASubDeviceAreAnsweredWithAnError() {
        // Its own gateway: the BLE plug-in keeps its links for the JVM.
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                "[{\"devId\":\"hub2\",\"productId\":\"pBle\",\"productVer\":\"1.0\",\"mac\":\"A0:00:00:00:00:04\"},"
                + "{\"devId\":\"sub3\",\"productId\":\"pBle\",\"productVer\":\"1.0\",\"nodeId\":\"c3\",\"deviceTopo\":{\"parentDevId\":\"hub2\"}}]",
                DeviceRespBean.class));
        BleHost.attach("A0:00:00:00:00:04", new BleDeviceStandIn(null, Map.of("c3", true)));
        connect("hub2");
        Heard.until(() -> ble.isBleLocalOnline("sub3"));

        // The result is asserted without waiting, so the error for empty dps is reported before
        // publishDps returns.
        ble.publishDps("sub3", "", callback);

        assertEquals(List.of("error -1"), heard);
    }

    @Test
    public void bleWifiDeviceIsCheckedThenReset() {
        ScanDeviceBean packet = new ScanDeviceBean();
        packet.setUuid("uuid-bw");
        packet.setAddress("A0:00:00:00:00:03");
        packet.setPidRaw(new byte[]{0x0a, 0x1b});
        // This device holds the reset key "rk1", the same key the cloud answer below returns.
        BleDeviceStandIn device = BleHost.attach(packet.getAddress(), new BleDeviceStandIn("rk1", Map.of()));
        rule.cloud.answer("thing.m.device.reset.key.get", JSON.parseObject("{\"resetKey\":\"rk1\",\"random\":\"r1\",\"bindStatus\":true}"));
        CheckResultBean[] checked = new CheckResultBean[1];
        ResetScanDeviceManager.INSTANCE.checkBleWifiDeviceReset(new CheckDeviceSetting.Builder().setPacket(packet)
                .setShortChain("sc1").build(), new IThingResultCallback<CheckResultBean>() {
                    @Override
                    public void onSuccess(CheckResultBean result) {
                        checked[0] = result;
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        heard.add("error " + errorCode);
                    }
                });
        Heard.until(() -> checked[0] != null);
        assertEquals(207229, checked[0].getBusinessCode());
        // The regex extracts the pid from the posted request. The raw bytes 0x0a and 0x1b appear
        // as the hex text 0a1b, compared in lower case.
        assertEquals("0a1b", rule.cloud.last("thing.m.device.reset.key.get").postData.replaceAll(".*\"pid\":\"(\\w+)\".*", "$1").toLowerCase());

        // The reset takes the encrypted key and the random value from the check result.
        ResetScanDeviceManager.INSTANCE.startResetBleWifiDevice(new ResetBleSetting.Builder().setPacket(packet)
                .setEncryptedKey(checked[0].getEncryptedKey()).setRandom(checked[0].getRandom()).build(), callback);
        Heard.until(() -> !heard.isEmpty());

        assertEquals(List.of("ok"), heard);
        assertEquals(1, device.heard().size());
        // The first five characters of the message the device received come before its JSON body,
        // whose key must be rk1.
        assertEquals("rk1", JSON.parseObject(device.heard().get(0).substring(5)).getString("key"));
    }

    @Test
    public void beaconWifiAdvertsGetTheirFlashDataInOneBatch() {
        // A single answer covers all three adverts, keyed by their MACs M1 to M3.
        rule.cloud.answer("thing.m.device.bw.flash.get", JSON.parseObject("{\"M1\":{\"key\":\"k1\",\"uuid\":\"u1\"},"
                + "\"M2\":{\"key\":\"k2\",\"uuid\":\"u2\"},\"M3\":{\"key\":\"k3\",\"uuid\":\"u3\"}}"));
        for (int i = 1; i <= 3; i++) {
            BWAdvProcessor.INSTANCE.process(advert("b0:00:00:00:00:0" + i, "M" + i, "r" + i));
        }
        // The test waits for the last address, then asserts that the three adverts led to only one
        // cloud request.
        Heard.until(() -> BWAdvProcessor.INSTANCE.getBWDataCache("b0:00:00:00:00:03").getBWFlashData() != null);

        assertEquals(1, rule.cloud.requests().stream().filter(r -> r.api.equals("thing.m.device.bw.flash.get")).count());
        assertEquals("k2", BWAdvProcessor.INSTANCE.getBWDataCache("b0:00:00:00:00:02").getBWFlashData().getKey());

        BWAdvProcessor.INSTANCE.process(advert("b0:00:00:00:00:02", "M2", "r9"));
        // Processing the same address again with a new random clears its flash data, and this is
        // checked without waiting.
        assertNull(BWAdvProcessor.INSTANCE.getBWDataCache("b0:00:00:00:00:02").getBWFlashData());
    }

    /**
     * Builds an advert from address, MAC and random, with a fixed sign.
     */
    private static BWAdvData advert(String address, String mac, String random) {
        BWAdvData data = new BWAdvData();
        data.setAddress(address);
        data.setMac(mac);
        data.setRandom(random);
        data.setSign("s");
        return data;
    }
}
