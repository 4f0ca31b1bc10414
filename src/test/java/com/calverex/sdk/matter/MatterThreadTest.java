/*
 * Exercises Thread support in the Matter plugin against the test cloud and MQTT broker rules. A
 * border-router gateway announced on the LAN, or asked over MQTT when it is not LAN-activated,
 * hands over its Thread dataset, which the dataset manager stores keyed by extended PAN id.
 * BLE-found Thread devices are then connected and commissioned with that dataset. Each test runs
 * start first, which sets up BLE, the keystore, sign-in, an opened fabric and the LAN service.
 * gatewayOnline seeds product, device and Matter cache records before the gateway broadcasts, and
 * connectAndCommission drives the activator's connect step and then its commission step.
 */
package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.ble.BleHost;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.hardware.LanDeviceManager;
import com.calverex.sdk.hardware.LanDeviceTest;
import com.calverex.sdk.matter.activator.IMatterActivator;
import com.calverex.sdk.matter.business.DatasetManagerInstance;
import com.calverex.sdk.matterlib.MatterCommonUtil;
import com.calverex.sdk.matterlib.MatterKvStore;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.bean.CommissioningParameters;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;
import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.BleDeviceStandIn;
import com.calverex.smart.standin.DeviceStandIn;
import com.calverex.smart.standin.LanDeviceStandIn;
import com.calverex.smart.standin.MatterDeviceStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.BrokerRule;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import matter.onboardingpayload.DiscoveryCapability;

/** A Thread border-router gateway's dataset, fetched when it comes online on the LAN, and a Thread device commissioned with it. */
@RunWith(RobolectricTestRunner.class)
public class MatterThreadTest {

    /**
     * The same local key goes into the gateway's device record and into LanDeviceStandIn, so the
     * SDK and the LAN peer hold matching keys.
     */
    private static final String KEY = "0123456789abcdef";
    /**
     * Fabric opened in start and written into every gateway's Matter cache bean; stored dataset
     * records and getGatewayDeviceIds are checked against it.
     */
    private static final long FABRIC = 0x79;

    @Rule
    public CloudRule sdk = new CloudRule();
    @Rule
    public BrokerRule broker = new BrokerRule();

    private IThingMatterDevicePlugin matter;
    /**
     * Last gateway brought online, kept so stop can close it; it stays null when a test never
     * calls gatewayOnline.
     */
    private LanDeviceStandIn gateway;

    @Before
    public void start() throws Exception {
        BleHost.on();
        AndroidKeyStoreStandIn.install();
        // Signs in before the plugin is looked up and the fabric is opened, since both run for the
        // signed-in user.
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
        // Opens FABRIC for owner 603, the same id the gateway records carry as ownerId and connect
        // calls pass as spaceId.
        MatterConnectTest.openFabric(sdk, matter, FABRIC, 603);
        // Starts LAN discovery on a free port; gatewayOnline later points tcpPort at the gateway
        // and broadcasts to udpPorts[0].
        LanDeviceTest.startLanOnFreePort();
    }

    @After
    public void stop() throws Exception {
        // Null when the test never brought a gateway online.
        if (gateway != null) {
            gateway.close();
        }
        // Stops the LAN service and signs out so the next test can start both again from scratch.
        LanDeviceManager.getInstance().stopService();
        SignInStandIn.get().logout();
    }

    /**
     * Builds the Thread network reply a gateway gives; the arguments are spliced into the JSON
     * unescaped, so they must not contain quotes, and cloudBind is always true.
     */
    private static JSONObject network(String extendedPanId, String dataSet) {
        return JSON.parseObject("{\"dataSet\":\"" + dataSet + "\",\"extendedPanId\":\"" + extendedPanId + "\",\"cloudBind\":true}");
    }

    /**
     * A Thing Matter gateway on this fabric brought online on the LAN; it tells of its Thread network there, or
     * (network null) is cloud online and not activated on the LAN (so LAN commands skip it).
     */
    private void gatewayOnline(String gwId, JSONObject network) throws Exception {
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        // The product is registered first so the device record that follows can resolve productId
        // pGw.
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray(
                "[{\"id\":\"pGw\",\"productVer\":\"1.0\",\"schemaInfo\":{\"schemaMap\":{}}}]", ProductBean.class));
        // cloudOnline is true only when network is null, so a gateway without a LAN network shows
        // as online through the cloud.
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray("[{\"devId\":\"" + gwId
                + "\",\"productId\":\"pGw\",\"productVer\":\"1.0\",\"localKey\":\"" + KEY + "\",\"ownerId\":\"603\","
                + "\"protocolAttribute\":512,\"cloudOnline\":" + (network == null) + ",\"communication\":{\"communicationNode\":\"" + gwId + "\","
                + "\"communicationModes\":[{\"type\":0},{\"type\":3}]}}]", DeviceRespBean.class));
        // Matter cache entry tying the gateway devId to FABRIC, which is how
        // getGatewayDeviceIds(FABRIC) can find it.
        ThingMatterDeviceBean bean = new ThingMatterDeviceBean();
        bean.setDevId(gwId);
        bean.setFabricId(FABRIC);
        bean.setNodeId(0x98);
        matter.getMatterDevCacheManager().addMatterDevice(bean);
        // Third argument is 1 when network is null and 2 otherwise, following the LAN-activated or
        // not split in the method comment.
        gateway = new LanDeviceStandIn(gwId, KEY, network == null ? 1 : 2, "{}");
        gateway.threadNetwork(network);
        // Points the LAN manager's TCP port at this gateway before the broadcast, so the
        // connection the broadcast triggers reaches it.
        LanDeviceManager.tcpPort = gateway.tcpPort();
        // Announces the gateway from the loopback address to the first UDP port the LAN manager
        // listens on.
        gateway.broadcast("127.0.0.1", LanDeviceManager.udpPorts[0], 100);
        // Blocks until the dataset manager holds info for this gateway, whether it arrived over
        // the LAN or over MQTT.
        Heard.until(() -> DatasetManagerInstance.INSTANCE.getDatasetInfo(gwId) != null);
    }

    @Test
    public void aThreadGatewayComingOnlineOnTheLanHasItsDatasetFetchedAndStored() throws Exception {
        gatewayOnline("brgw1", network("1122334455667701", "0e080000000000010000"));

        // The stored record is keyed by extended PAN id, not by device id, and names the gateway
        // and fabric that own the network.
        JSONObject stored = JSON.parseObject(MatterKvStore.getStringOrDefault("1122334455667701", null));
        assertEquals("brgw1", stored.getString("devId"));
        assertEquals(String.valueOf(FABRIC), stored.getString("fabricId"));
        // getThreadDatasetInfo answers the same JSON that sits in the key-value store.
        assertEquals(stored, JSON.parseObject(DatasetManagerInstance.INSTANCE.getThreadDatasetInfo("1122334455667701")));
        assertTrue(DatasetManagerInstance.INSTANCE.getGatewayDeviceIds(FABRIC).contains("brgw1"));
    }

    @Test
    public void aGatewayNotActivatedOnTheLanIsAskedOverMqtt() throws Exception {
        // cloudSide joins the broker as brgw3 and holds the network, so the dataset can only
        // arrive over MQTT; try-with-resources closes it after the checks.
        try (DeviceStandIn cloudSide = new DeviceStandIn(broker.url, "brgw3")) {
            cloudSide.setThreadNetwork(network("1122334455667703", "0e080000000000010003"));
            gatewayOnline("brgw3", null);

            assertEquals("brgw3", JSON.parseObject(DatasetManagerInstance.INSTANCE.getThreadDatasetInfo("1122334455667703"))
                    .getString("devId"));
            // The last message the cloud-side device heard must be the request for Thread network
            // parameters.
            assertEquals("thread_network_params_req", cloudSide.getHeard().get(cloudSide.getHeard().size() - 1)
                    .getJSONObject("data").getString("reqType"));
        }
    }

    /**
     * Connects to the device by its BLE advert (with that gateway given, or none), then commissions it; answers what
     * the activator's callback heard.
     */
    private Object connectAndCommission(MatterDeviceStandIn device, Integer thingFlags, String gwId, String expectedGwId)
            throws Exception {
        // Attaches a BLE peer at the device's address so the activator can open a connection to
        // it.
        BleHost.attach(device.bleAddress, new BleDeviceStandIn(null, Map.of()));
        IMatterActivator activator = matter.getMatterDevActivatorInstance();
        try {
            String code = MatterConnectTest.setupCode(device, device.passcode, DiscoveryCapability.BLE);
            // One-slot array lets the callback hand its result back to this thread for the wait
            // below.
            Object[] got = new Object[1];
            activator.connectDevice(new ConnectDeviceBuilder()
                    .setSetupPayload(activator.parseSetupCode(code)).setGwId(gwId).setSpaceId(603).setTimeout(30000)
                    .setConnectCallback(MatterConnectTest.connectInto(got)));
            // Advertises only once a scan callback is registered; an advert sent earlier would
            // reach no scanner.
            Heard.until(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
            MatterBleTest.advertise(device, thingFlags);
            Heard.until(() -> got[0] != null);
            ConnectResult connected = (ConnectResult) got[0];
            // The connect result must already mark the device as Thread and name the gateway
            // chosen for it, or null when none is expected.
            assertEquals(MatterDeviceTypeEnum.THREAD, connected.typeEnum);
            assertEquals(expectedGwId, connected.gwId);

            Object[] done = new Object[1];
            // Commissioning takes the connect result and parses the same setup code again.
            activator.commissionDevice(new CommissioningParameters.Builder()
                    .connectDeviceResult(connected).setupPayload(activator.parseSetupCode(code))
                    .spaceId(603).timeOut(30000).build(), MatterConnectTest.activatedInto(done));
            Heard.until(() -> done[0] != null);
            return done[0];
        } finally {
            // Cancels the activator and stops the device even when a wait or assertion fails, so
            // the next test starts with neither running.
            activator.cancelActivator();
            device.stop();
        }
    }

    @Test
    public void aThreadDeviceFoundOverBleIsCommissionedIntoTheGatewaysThreadNetworkAndActivated() throws Exception {
        // The dataset the gateway reports; after commissioning the device must hold these exact
        // bytes.
        String dataSet = "0e080000000000010000000300000f35060004001fffe0";
        gatewayOnline("brgw2", network("1122334455667702", dataSet));
        // Node id 69 allocated here is the one fabricIndexOf checks at the end.
        sdk.cloud.answer("smartlife.m.matter.node.alloc", JSON.parseObject("{\"nodeId\":69}"));
        sdk.cloud.answer("m.thing.matter.third.product.info.get", JSON.parseObject("{\"productId\":\"pSensor\",\"productCreateSuccess\":true}"));
        sdk.cloud.answer("m.thing.matter.third.device.active", JSON.parseObject("{\"devId\":\"sensor1\",\"name\":\"Sensor\"}"));
        sdk.cloud.answer("m.thing.device.get", JSON.parseObject("{\"devId\":\"sensor1\",\"productId\":\"pSensor\",\"name\":\"Sensor\"}"));
        // The extended PAN id given to thread matches brgw2's network, which is how brgw2 is
        // picked even though gwId is passed as null.
        MatterDeviceStandIn sensor = new MatterDeviceStandIn(20202021L, 3842, 0xFFF1, 0x8003, "127.0.0.3", 5540)
                .overBle("A0:00:00:00:0F:05").thread(0x1122334455667702L).start();

        Object done = connectAndCommission(sensor, null, null, "brgw2");
        assertEquals("sensor1", ((DeviceBean) done).getDevId());
        assertEquals(dataSet, MatterCommonUtil.bytesToHex(sensor.threadDataset));
        // A non-zero fabric index means the device joined FABRIC as node 69.
        assertTrue(sensor.fabricIndexOf(FABRIC, 69) != 0);
    }

    @Test
    public void aThreadDeviceFoundOverBleWhoseGatewayGivesNoDatasetFailsWith3054() throws Exception {
        // No gateway is brought online, so brgw-gone has no dataset to give, and commissioning
        // must fail with code 3054 and leave node 71 out of the fabric.
        sdk.cloud.answer("smartlife.m.matter.node.alloc", JSON.parseObject("{\"nodeId\":71}"));
        MatterDeviceStandIn sensor = new MatterDeviceStandIn(20202021L, 3844, 0xFFF1, 0x8005, "127.0.0.5", 5540)
                .overBle("A0:00:00:00:0F:07").thread(0x1122334455667705L).start();

        // The gwId is passed directly, and the connect result echoes it even though no such
        // gateway exists.
        Object done = connectAndCommission(sensor, null, "brgw-gone", "brgw-gone");
        assertTrue(String.valueOf(done), String.valueOf(done).startsWith("3054 "));
        assertEquals(0, sensor.fabricIndexOf(FABRIC, 71));
    }

    @Test
    public void aThingThreadDeviceWithNoGatewayIsActivatedOverBleWithItsBleAuth() throws Exception {
        // Product pLock must be known locally, because the device record fetched after activation
        // refers to it.
        PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance().addProductList(JSON.parseArray(
                "[{\"id\":\"pLock\",\"productVer\":\"1.0\",\"schemaInfo\":{\"schemaMap\":{}}}]", ProductBean.class));
        sdk.cloud.answer("smartlife.m.matter.node.alloc", JSON.parseObject("{\"nodeId\":70}"));
        // The BLE activation answer supplies localKey and secKey, which the lock later receives
        // concatenated in its first status command.
        sdk.cloud.answer("m.thing.matter.ble.active", JSON.parseObject(
                "{\"devId\":\"lock1\",\"localKey\":\"lk0123456789abcd\",\"secKey\":\"sk0123456789abcd\"}"));
        sdk.cloud.answer("m.thing.device.get", JSON.parseObject("{\"devId\":\"lock1\",\"productId\":\"pLock\",\"productVer\":\"1.0\","
                + "\"name\":\"Lock\",\"mac\":\"A0:00:00:00:0F:06\"}"));
        MatterDeviceStandIn lock = new MatterDeviceStandIn(20202021L, 3843, 0xFFF1, 0x8004, "127.0.0.4", 5540)
                .overBle("A0:00:00:00:0F:06").thing("lock-uuid", "pLock").thread(0x1122334455667704L).start();

        // thingFlags goes into the advert; no gateway is passed or expected, so the device is
        // activated over BLE.
        Object done = connectAndCommission(lock, 0x09, null, null);
        assertEquals("lock1", ((DeviceBean) done).getDevId());
        // The uuid given to thing() is sent to the cloud in the BLE activation request.
        assertEquals("lock-uuid", JSON.parseObject(sdk.cloud.last("m.thing.matter.ble.active").postData).getString("uuid"));
        String auth = MatterCommonUtil.bytesToHex(lock.bleStatusCommands.get(0));
        assertTrue(auth, auth.contains(MatterCommonUtil.bytesToHex("lk0123456789abcdsk0123456789abcd".getBytes())));
        // No Thread dataset reaches the lock, since it is never commissioned into a Thread
        // network.
        assertEquals(null, lock.threadDataset);
    }
}
