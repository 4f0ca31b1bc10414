package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import chip.devicecontroller.model.ChipAttributePath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.hardware.LanDeviceManager;
import com.calverex.sdk.hardware.LanDeviceTest;
import com.calverex.sdk.matter.activator.IMatterActivator;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.bean.CommissioningParameters;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;
import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.LanDeviceStandIn;
import com.calverex.smart.standin.MatterDeviceStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** A Thread device commissioned through a Thing gateway on the LAN, which binds it as its sub-device. */
@RunWith(RobolectricTestRunner.class)
public class MatterThreadGatewayTest {
    private static final String KEY = "0123456789abcdef";

    @Rule
    public CloudRule sdk = new CloudRule();

    private IThingMatterDevicePlugin matter;
    private IMatterActivator activator;
    private MatterDeviceStandIn sensor;
    private LanDeviceStandIn gateway;
    /**
     * UDP port the LAN service listens on, returned by startLanOnFreePort and used as the target
     * of the gateway's broadcast.
     */
    private int udpPort;

    @Before
    public void setUp() throws Exception {
        udpPort = LanDeviceTest.startLanOnFreePort();
        AndroidKeyStoreStandIn.install();
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
        activator = matter.getMatterDevActivatorInstance();
        // 0x77 is also the fabric id given to the gateway's cache entry, and 601 is the space id
        // used for connecting and commissioning as well as th1's owner id.
        MatterConnectTest.openFabric(sdk, matter, 0x77, 601);
    }

    @After
    public void tearDown() throws Exception {
        // Both are null-checked because a test may fail before connected or
        // gatewayAndDeviceInTheHome has created them.
        if (sensor != null) {
            sensor.stop();
        }
        if (gateway != null) {
            gateway.close();
        }
        LanDeviceManager.getInstance().stopService();
        SignInStandIn.get().logout();
    }

    /** The gateway tgw1, online on the LAN and in the Matter cache; the Thread device th1 already in the home. */
    private void gatewayAndDeviceInTheHome() throws Exception {
        PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                "[{\"devId\":\"tgw1\",\"name\":\"Gateway\",\"productId\":\"pGw\",\"localKey\":\"" + KEY + "\"},"
                        + "{\"devId\":\"th1\",\"name\":\"Sensor\",\"productId\":\"pThread\",\"uuid\":\"thread-uuid-1\",\"ownerId\":\"601\"}]",
                DeviceRespBean.class));
        ThingMatterDeviceBean gw = new ThingMatterDeviceBean();
        gw.setDevId("tgw1");
        gw.setFabricId(0x77);
        gw.setNodeId(0x99);
        // The gateway is cached under fabric 0x77, the same fabric id opened in setUp.
        matter.getMatterDevCacheManager().addMatterDevice(gw);
        gateway = new LanDeviceStandIn("tgw1", KEY, 2, "{}")
                .threadNetwork(JSON.parseObject("{\"dataSet\":\"0e080000000000010000\",\"extendedPanId\":\"dead00beef00cafe\",\"cloudBind\":true}"));
        LanDeviceManager.tcpPort = gateway.tcpPort();
        gateway.broadcast("127.0.0.1", udpPort, 100);
        IThingHardwarePlugin hardware = PluginManager.service(IThingHardwarePlugin.class);
        Heard.until(() -> hardware.getHardwareInstance().getDevId("tgw1") != null);
    }

    /** The Thread device found by _matterc._udp with its TRI and connected over PASE. */
    private ConnectResult connected() throws Exception {
        // The allocated node id 67 is 0x43, which the first test later expects in the gateway bind
        // request as the 16-digit hex string 0000000000000043.
        sdk.cloud.answer("smartlife.m.matter.node.alloc", JSON.parseObject("{\"nodeId\":67}"));
        sensor = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8002, "127.0.0.1", 5561).thing("thread-uuid-1", "pThread").start();
        // Writes 2 to the Network Commissioning FeatureMap on endpoint 0; bit 1 there is the
        // Thread network interface feature, and the first test expects the connection to report
        // THREAD.
        sensor.write(ChipAttributePath.newInstance(0, MatterDeviceStandIn.NETWORK_COMMISSIONING, MatterDeviceStandIn.FEATURE_MAP), 2L);
        // A single-slot array lets the callback hand its result to this thread, and Heard.until
        // waits until it is filled.
        Object[] got = new Object[1];
        activator.connectDevice(new ConnectDeviceBuilder()
                .setSetupPayload(activator.parseSetupCode(MatterConnectTest.onNetworkCode(sensor, sensor.passcode)))
                .setSpaceId(601).setTimeout(30000)
                .setConnectCallback(MatterConnectTest.connectInto(got)));
        MatterConnectTest.announceOnNsd(sensor, "A1B2C3D4E5F60704");
        Heard.until(() -> got[0] != null);
        return (ConnectResult) got[0];
    }

    /**
     * Commissions with the same setup code used to connect and returns whatever activatedInto
     * stored, so callers check its type and print it on failure.
     */
    private Object commission(ConnectResult connected, String gwId) throws Exception {
        Object[] done = new Object[1];
        activator.commissionDevice(new CommissioningParameters.Builder()
                .connectDeviceResult(connected)
                .setupPayload(activator.parseSetupCode(MatterConnectTest.onNetworkCode(sensor, sensor.passcode)))
                .gwId(gwId).spaceId(601).timeOut(30000).build(),
                MatterConnectTest.activatedInto(done));
        Heard.until(() -> done[0] != null);
        return done[0];
    }

    @Test
    public void aThreadDeviceIsBoundToTheGatewayAndActivatedWhenItJoins() throws Exception {
        gatewayAndDeviceInTheHome();
        ConnectResult connected = connected();
        assertEquals(MatterDeviceTypeEnum.THREAD, connected.typeEnum);
        // Before binding, the sub-device list is empty. The gateway's bind handler then replaces
        // that answer with th1 under tgw1, using the devUUID from the bind request, so th1 is
        // listed only after the gateway has been asked to bind it.
        sdk.cloud.answer("m.thing.device.get", JSON.parseObject("{\"devId\":\"th1\",\"productId\":\"pThread\",\"uuid\":\"thread-uuid-1\"}"));
        sdk.cloud.answer("m.thing.matter.thread.status.bind", true);
        sdk.cloud.answer("thing.m.device.sub.list", JSON.parseArray("[]"));
        gateway.bindThreadDevicesWith(bind -> sdk.cloud.answer("thing.m.device.sub.list", JSON.parseArray(
                "[{\"devId\":\"th1\",\"productId\":\"pThread\",\"uuid\":\"" + bind.getString("devUUID")
                        + "\",\"deviceTopo\":{\"parentDevId\":\"tgw1\"}}]")));

        Object result = commission(connected, "tgw1");
        assertTrue(String.valueOf(result), result instanceof DeviceBean);
        DeviceBean joined = (DeviceBean) result;
        assertEquals("th1", joined.getDevId());
        // The device list cache must now show tgw1 as th1's parent, taken from the sub-device list
        // topology.
        assertEquals("tgw1", PluginManager.service(IThingDevicePlugin.class).getDevListCacheManager()
                .getDevRespBean("th1").getDeviceTopo().getParentDevId());
        // The last Matter request to the gateway is the bind, sent as matter_command with the
        // allocated node id as 16 hex digits.
        JSONObject bind = gateway.matterRequests().get(gateway.matterRequests().size() - 1);
        assertEquals("matter_command", bind.getString("reqType"));
        assertEquals("0000000000000043", bind.getJSONObject("data").getString("matterNodeId"));
        // The cloud status bind must name the gateway as parent and th1 as the device.
        JSONObject status = JSON.parseObject(sdk.cloud.last("m.thing.matter.thread.status.bind").postData);
        assertEquals("tgw1", status.getString("parentId"));
        assertEquals("th1", status.getString("devId"));
    }

    @Test
    public void aThreadDeviceIsActivatedWhenAnotherSubDeviceJoinsTheGatewayFirst() throws Exception {
        gatewayAndDeviceInTheHome();
        ConnectResult connected = connected();
        sdk.cloud.answer("m.thing.device.get", JSON.parseObject("{\"devId\":\"th1\",\"productId\":\"pThread\",\"uuid\":\"thread-uuid-1\"}"));
        sdk.cloud.answer("m.thing.matter.thread.status.bind", true);
        sdk.cloud.answer("thing.m.device.sub.list", JSON.parseArray("[]"));
        // After binding, the list starts with an unrelated sub-device th9, so activation must pick
        // the entry for th1 rather than the first one.
        gateway.bindThreadDevicesWith(bind -> sdk.cloud.answer("thing.m.device.sub.list", JSON.parseArray(
                "[{\"devId\":\"th9\",\"productId\":\"pOther\",\"uuid\":\"other-uuid\",\"deviceTopo\":{\"parentDevId\":\"tgw1\"}},"
                        + "{\"devId\":\"th1\",\"productId\":\"pThread\",\"uuid\":\"" + bind.getString("devUUID")
                        + "\",\"deviceTopo\":{\"parentDevId\":\"tgw1\"}}]")));

        Object result = commission(connected, "tgw1");
        assertTrue(String.valueOf(result), result instanceof DeviceBean);
        assertEquals("th1", ((DeviceBean) result).getDevId());
    }
}
