package com.calverex.sdk.device.presenter.directgateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.ble.BleHost;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.ble.IThingBleManager;
import com.calverex.smart.android.ble.builder.BleConnectBuilder;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.standin.BleDeviceStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class DirectControlModelTest {

    @Rule
    public final CloudRule rule = new CloudRule();
    @Rule
    public final BrokerRule broker = new BrokerRule();

    static final String DEVICES = "[{\"devId\":\"gw\",\"productId\":\"pGw\",\"productVer\":\"1.0\",\"mac\":\"A0:00:00:00:03:01\","
            + "\"communication\":{\"communicationModes\":[{\"type\":2},{\"type\":1}]},\"deviceBizPropBean\":{\"bluetoothCapability\":\"80000\"}},"
            + "{\"devId\":\"gwOld\",\"productId\":\"pGw\",\"productVer\":\"1.0\",\"mac\":\"A0:00:00:00:03:02\","
            + "\"communication\":{\"communicationModes\":[{\"type\":1},{\"type\":2}]},\"deviceBizPropBean\":{\"bluetoothCapability\":\"40000\"}},"
            + "{\"devId\":\"lamp\",\"productId\":\"pGw\",\"productVer\":\"1.0\",\"nodeId\":\"c1\",\"deviceTopo\":{\"parentDevId\":\"gw\"}},"
            + "{\"devId\":\"lampOld\",\"productId\":\"pGw\",\"productVer\":\"1.0\",\"nodeId\":\"c2\",\"deviceTopo\":{\"parentDevId\":\"gwOld\"}}]";

    @Test
    public void gatewayOverBleCarriesScenes() {
        BleHost.on();
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray("[{\"id\":\"pGw\",\"productVer\":\"1.0\"}]", ProductBean.class));
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(DEVICES, DeviceRespBean.class));
        BleDeviceStandIn gateway = BleHost.attach("A0:00:00:00:03:01", new BleDeviceStandIn(null, Map.of("c1", true)));
        BleHost.attach("A0:00:00:00:03:02", new BleDeviceStandIn(null, Map.of("c2", true)));
        assertFalse(DirectControlModel.Companion.isGatewayBleOnline("gw"));

        IThingBleManager ble = PluginManager.service(IThingBlePlugin.class).getThingBleManager();
        ble.connectBleDevice(List.of(new BleConnectBuilder().setDevId("gw"), new BleConnectBuilder().setDevId("gwOld")));
        // Waiting on both children means both connections completed, so the false answers for
        // gwOld below come from the seeded device data and not from a connection still in
        // progress.
        Heard.until(() -> ble.isBleLocalOnline("lamp") && ble.isBleLocalOnline("lampOld"));

        assertTrue(DirectControlModel.Companion.isBleFirst("gw"));
        // gwOld is connected and its child is locally online, yet it is neither BLE-first nor
        // BLE-online; only the seeded fields listed above tell the two gateways apart.
        assertFalse(DirectControlModel.Companion.isBleFirst("gwOld"));
        assertTrue(DirectControlModel.Companion.isGatewayBleOnline("gw"));
        assertFalse(DirectControlModel.Companion.isGatewayBleOnline("gwOld"));
        assertTrue(DirectControlModel.Companion.isSubDeviceBleOnline("lamp"));
        assertFalse(DirectControlModel.Companion.isSubDeviceBleOnline("lampOld"));

        // Callbacks can run off the test thread, so a copy-on-write list records them while the
        // test polls it.
        List<String> heard = new CopyOnWriteArrayList<>();
        DirectControlModel.Companion.publishScene("gw", "scene7", new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                heard.add("error " + code);
            }

            @Override
            public void onSuccess() {
                heard.add("ok");
            }
        });
        // Waits for both the callback and the frame, because either one can land first.
        Heard.until(() -> !heard.isEmpty() && gateway.heard().stream().anyMatch(h -> h.startsWith("801e 0043")));
        assertEquals(List.of("ok"), heard);
        // The exact frame text is compared, so any change to the scene payload layout fails here.
        assertTrue(gateway.heard().contains("801e 0043 {\"data\":{\"sceneId\":\"scene7\"}}"));
    }
}
