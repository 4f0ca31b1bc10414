/*
 * Robolectric tests of Matter over BLE: commissioning a device found by its advert, BLE discovery
 * of devices, and Thread devices asked over their BLE link whether they can attach to Matter.
 * signIn runs before each test: it turns on BleHost, installs the key store, signs in and takes
 * the Matter plug-in, and signOut signs out after. Devices are found through advertise, which
 * builds a raw advert record and hands it to every LE scan callback the SDK has registered. A test
 * must therefore wait until scans() is non-empty before advertising, or no callback hears the
 * advert. Connect tests open a fabric and answer node allocation with the shared MatterConnectTest
 * helpers, then wait for connectInto to fill got[0].
 */
package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.ble.BleHost;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.activator.IDynamicDiscoveryListener;
import com.calverex.sdk.matter.activator.IMatterActivator;
import com.calverex.sdk.matter.activator.IMatterDiscoveryActivator;
import com.calverex.smart.android.ble.builder.BleConnectBuilder;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;
import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.bean.ThingMatterDiscovery;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.BleDeviceStandIn;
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

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import matter.onboardingpayload.DiscoveryCapability;

@RunWith(RobolectricTestRunner.class)
public class MatterBleTest {

    @Rule
    public CloudRule sdk = new CloudRule();

    /**
     * Set in signIn before every test.
     */
    private IThingMatterDevicePlugin matter;

    @Before
    public void signIn() {
        BleHost.on();
        AndroidKeyStoreStandIn.install();
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
    }

    @After
    public void signOut() {
        SignInStandIn.get().logout();
    }

    private static Set<ScanCallback> scans() {
        // Callbacks registered on the shadow LE scanner: empty until the SDK starts a scan, and
        // empty again once it stops.
        return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
    }

    /** The device's BLE advert (the Matter service data; a Thing device adds its flags, service data 0xFD50). */
    static void advertise(MatterDeviceStandIn device, Integer thingFlags) {
        byte[] data = device.bleServiceData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // AD length byte: one type byte, two UUID bytes and the service data, so 8 bytes of data
        // give 11; write(int) keeps only the low byte.
        out.write(3 + data.length);
        // 0x16 is the Service Data type for a 16-bit UUID; the UUID 0xFFF6 follows low byte first.
        out.write(0x16);
        out.write(0xF6);
        out.write(0xFF);
        out.write(data, 0, data.length);
        if (thingFlags != null) {
            // A second AD structure: its length 4 covers the type byte, UUID 0xFD50 (low byte
            // first) and one flag byte, for example 0x02.
            out.write(new byte[] {4, 0x16, 0x50, (byte) 0xFD, thingFlags.byteValue()}, 0, 5);
        }
        // RSSI -50 and timestamp 0; the record is parsed from the raw bytes, as a real scan would
        // deliver it.
        ScanResult result = new ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.bleAddress),
                ScanRecord.parseFromBytes(out.toByteArray()), -50, 0);
        for (ScanCallback scan : scans()) {
            // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
            scan.onScanResult(1, result);
        }
    }

    @Test
    public void aDeviceFoundByItsBleAdvertIsConnectedOverPaseOnItsGattLink() throws Exception {
        // Fabric 0x78 for space 602, the same space passed to connectDevice below; the allocated
        // node id 68 must come back in the ConnectResult.
        MatterConnectTest.openFabric(sdk, matter, 0x78, 602);
        sdk.cloud.answer("smartlife.m.matter.node.alloc", JSON.parseObject("{\"nodeId\":68}"));
        MatterDeviceStandIn bulb = new MatterDeviceStandIn(20202021L, 3841, 0xFFF1, 0x8002, "127.0.0.2", 5540)
                .overBle("A0:00:00:00:0F:01").start();
        // A GATT peer at the device's address, so the SDK can open a link once the advert has led
        // it there.
        BleHost.attach(bulb.bleAddress, new BleDeviceStandIn(null, Map.of()));
        IMatterActivator activator = matter.getMatterDevActivatorInstance();
        try {
            // The setup code announces BLE discovery, which makes the activator scan instead of
            // browsing NSD.
            String code = MatterConnectTest.setupCode(bulb, bulb.passcode, DiscoveryCapability.BLE);
            Object[] got = new Object[1];
            activator.connectDevice(new ConnectDeviceBuilder()
                    .setSetupPayload(activator.parseSetupCode(code))
                    .setSpaceId(602).setTimeout(30000)
                    .setConnectCallback(MatterConnectTest.connectInto(got)));
            Heard.until(() -> !scans().isEmpty());
            advertise(bulb, null);
            Heard.until(() -> got[0] != null);

            ConnectResult connected = (ConnectResult) got[0];
            assertEquals(68, connected.nodeId);
            assertEquals(ConnectResult.DiscoveryType.BLE, connected.discoveryType);
            assertEquals(MatterDeviceTypeEnum.WIFI, connected.typeEnum);
        } finally {
            activator.cancelActivator();
            bulb.stop();
        }
    }

    @Test
    public void theDiscoveryActivatorFindsAThingDeviceByItsBleAdvert() {
        // This device is never started; discovery only needs its advert.
        MatterDeviceStandIn plug = new MatterDeviceStandIn(20202021L, 3845, 0xFFF1, 0x8006, "127.0.0.6", 5540)
                .overBle("A0:00:00:00:0F:08");
        IMatterDiscoveryActivator discovery = matter.getDiscoveryActivatorInstance();
        List<Object> heard = new CopyOnWriteArrayList<>();
        discovery.startDiscovery(new IDynamicDiscoveryListener() {
            @Override
            public void onFound(ThingMatterDiscovery found) {
                heard.add(found);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                heard.add(errorCode);
            }
        });
        Heard.until(() -> !scans().isEmpty());
        advertise(plug, 0x02);
        // The same advert twice: the assertions below expect a single report and a single
        // discovery-list entry.
        advertise(plug, 0x02);
        Heard.until(() -> !heard.isEmpty());
        ThingMatterDiscovery found = (ThingMatterDiscovery) heard.get(0);
        assertTrue(found.isThingMatter());
        assertEquals(MatterDeviceTypeEnum.WIFI, found.getDeviceType());
        // The flag value comes from the 0xFD50 service data that advertise added.
        assertEquals(2, found.featureInfo.flag);
        assertEquals(List.of(found), heard);
        assertEquals(List.of(found), discovery.getDiscoveryList());
        discovery.stopDiscovery();
        // stopDiscovery should stop the scan, which leaves no registered scan callbacks.
        Heard.until(() -> scans().isEmpty());
    }

    @Test
    public void aThingDeviceWithNoPasscodeInItsCodeIsConnectedWithThePasscodeTheCloudGivesForItsC3Uuid() throws Exception {
        MatterConnectTest.openFabric(sdk, matter, 0x79, 604);
        sdk.cloud.answer("smartlife.m.matter.node.alloc", JSON.parseObject("{\"nodeId\":72}"));
        // thing(...) gives the device a uuid and product id; its code below carries passcode 0, so
        // the passcode has to come from the cloud.
        MatterDeviceStandIn plug = new MatterDeviceStandIn(20202021L, 3846, 0xFFF1, 0x8007, "127.0.0.7", 5540)
                .overBle("A0:00:00:00:0F:09").thing("plug-uuid", "pPlug").start();
        // The cloud maps plug-uuid to the device's real passcode with status 1.
        sdk.cloud.answer("smartlife.m.matter.code.batch.get", JSON.parseArray("[{\"uuid\":\"plug-uuid\",\"passcode\":\""
                + plug.passcode + "\",\"status\":1}]"));
        // The GATT peer answers with the device's rotating id, which is how the SDK learns the
        // uuid it asks the cloud about.
        BleHost.attach(plug.bleAddress, new BleDeviceStandIn(null, Map.of()).thingMatterInfo(plug.thingRotatingId().getBytes()));
        IMatterActivator activator = matter.getMatterDevActivatorInstance();
        try {
            String code = MatterConnectTest.setupCode(plug, 0, DiscoveryCapability.BLE);
            Object[] got = new Object[1];
            activator.connectDevice(new ConnectDeviceBuilder()
                    .setSetupPayload(activator.parseSetupCode(code))
                    .setSpaceId(604).setTimeout(30000)
                    .setConnectCallback(MatterConnectTest.connectInto(got)));
            Heard.until(() -> !scans().isEmpty());
            advertise(plug, 0x02);
            Heard.until(() -> got[0] != null);

            ConnectResult connected = (ConnectResult) got[0];
            assertEquals(72, connected.nodeId);
            assertEquals("plug-uuid", connected.uuid);
            assertTrue(connected.isThingMatter);
            assertEquals(ConnectResult.DiscoveryType.BLE, connected.discoveryType);
            // The request's "codes" field is itself JSON text, parsed a second time here to read
            // the uuid that was asked for.
            assertEquals("plug-uuid", JSON.parseArray(JSON.parseObject(sdk.cloud.last("smartlife.m.matter.code.batch.get").postData)
                    .getString("codes")).getJSONObject(0).getString("uuid"));
        } finally {
            activator.cancelActivator();
            plug.stop();
        }
    }

    /** A Thread device reached over BLE through the BLE device stand-in, connected when asked. */
    private BleDeviceStandIn threadDevice(String devId, String mac, boolean connect) {
        // Registers product pThread with an empty schema and a device with this mac, then attaches
        // a peer at that mac.
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray(
                "[{\"id\":\"pThread\",\"productVer\":\"1.0\",\"schemaInfo\":{\"schemaMap\":{}}}]", ProductBean.class));
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray("[{\"devId\":\"" + devId
                + "\",\"productId\":\"pThread\",\"productVer\":\"1.0\",\"mac\":\"" + mac + "\"}]", DeviceRespBean.class));
        // The attached peer is returned so the caller can set its Matter attach state with
        // setMatterAttach.
        BleDeviceStandIn device = BleHost.attach(mac, new BleDeviceStandIn(null, Map.of()));
        if (connect) {
            PluginManager.service(IThingBlePlugin.class).getThingBleManager().connectBleDevice(
                    Collections.singletonList(new BleConnectBuilder().setDevId(devId)));
            Heard.until(() -> PluginManager.service(IThingBlePlugin.class).getThingBleManager().isBleLocalOnline(devId));
        }
        return device;
    }

    /** What the callback heard: the value, or "error <code>". */
    private static <T> IThingDataCallback<T> into(Object[] got) {
        // The one-element array lets the test poll for the answer from outside the callback.
        return new IThingDataCallback<T>() {
            @Override
            public void onSuccess(T result) {
                got[0] = result;
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                got[0] = "error " + errorCode;
            }
        };
    }

    @Test
    public void aThreadDeviceTellsOverBleWhetherItCanBeAttachedToMatter() {
        // Registered but never connected over BLE.
        threadDevice("thread-far", "A0:00:00:00:0F:03", false);
        Object[] got = new Object[1];
        matter.getMatterDevActivatorInstance().getMatterSupport().isThreadDeviceCanAttachedToMatter("thread-far", into(got));
        // Checked with no wait, so for an unconnected device the error arrives during the call;
        // its code is the text "error".
        assertEquals("error error", got[0]);

        // Connected, and the peer reports it can attach with an empty Matter id.
        threadDevice("thread1", "A0:00:00:00:0F:02", true).setMatterAttach(true, "");
        got[0] = null;
        matter.getMatterDevActivatorInstance().getMatterSupport().isThreadDeviceCanAttachedToMatter("thread1", into(got));
        Heard.until(() -> got[0] != null);
        assertEquals(true, got[0]);
    }

    @Test
    public void aThreadDeviceAttachedToMatterAnswersItsMatterIdAndOneWithNoneAnswers5005() {
        BleDeviceStandIn device = threadDevice("thread2", "A0:00:00:00:0F:04", true);
        Object[] got = new Object[1];
        matter.getMatterDevActivatorInstance().getMatterSupport().attachThreadDeviceToMatter("thread2", into(got));
        Heard.until(() -> got[0] != null);
        // The peer has no attach state set yet, so attaching fails with 5005.
        assertEquals("error 5005", got[0]);

        // Once the peer reports attached with an id, the same call answers that id.
        device.setMatterAttach(true, "matter-thread2");
        got[0] = null;
        matter.getMatterDevActivatorInstance().getMatterSupport().attachThreadDeviceToMatter("thread2", into(got));
        Heard.until(() -> got[0] != null);
        assertEquals("matter-thread2", got[0]);
    }

    @Test
    public void aQueryStartedBeforeTheAttachAnswersEndsTheAttachWithAnErrorAndGetsItsAnswer() {
        threadDevice("thread3", "A0:00:00:00:0F:0A", true).setMatterAttach(true, "matter-thread3");
        Object[] attached = new Object[1];
        Object[] attachable = new Object[1];
        // Both requests are sent without waiting; the attach then ends with 5005 while the query
        // still answers true.
        matter.getMatterDevActivatorInstance().getMatterSupport().attachThreadDeviceToMatter("thread3", into(attached));
        matter.getMatterDevActivatorInstance().getMatterSupport().isThreadDeviceCanAttachedToMatter("thread3", into(attachable));
        Heard.until(() -> attached[0] != null && attachable[0] != null);
        assertEquals("error 5005", attached[0]);
        assertEquals(true, attachable[0]);
    }

    @Test
    public void anEthernetDeviceFoundByItsBleAdvertIsConnectedOverPase() throws Exception {
        MatterConnectTest.openFabric(sdk, matter, 0x78, 602);
        sdk.cloud.answer("smartlife.m.matter.node.alloc", JSON.parseObject("{\"nodeId\":69}"));
        MatterDeviceStandIn bridge = new MatterDeviceStandIn(20202021L, 3842, 0xFFF1, 0x8003, "127.0.0.2", 5541)
                .overBle("A0:00:00:00:0F:03").start();
        // Writes 4 to the feature map of the network commissioning cluster on endpoint 0, which
        // the connect below reports as ON_NETWORK rather than WIFI.
        bridge.write(chip.devicecontroller.model.ChipAttributePath.newInstance(0, MatterDeviceStandIn.NETWORK_COMMISSIONING, MatterDeviceStandIn.FEATURE_MAP), 4L);
        BleHost.attach(bridge.bleAddress, new BleDeviceStandIn(null, Map.of()));
        IMatterActivator activator = matter.getMatterDevActivatorInstance();
        try {
            Object[] got = new Object[1];
            activator.connectDevice(new ConnectDeviceBuilder()
                    .setSetupPayload(activator.parseSetupCode(MatterConnectTest.setupCode(bridge, bridge.passcode, DiscoveryCapability.BLE)))
                    .setSpaceId(602).setTimeout(30000)
                    .setConnectCallback(MatterConnectTest.connectInto(got)));
            Heard.until(() -> !scans().isEmpty());
            advertise(bridge, null);
            Heard.until(() -> got[0] != null);
            assertEquals(MatterDeviceTypeEnum.ON_NETWORK, ((ConnectResult) got[0]).typeEnum);
        } finally {
            activator.cancelActivator();
            bridge.stop();
        }
    }
}
