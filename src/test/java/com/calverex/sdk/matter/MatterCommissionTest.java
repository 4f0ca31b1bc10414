package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.ChipStructs;
import chip.devicecontroller.model.ChipAttributePath;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.activator.IMatterActivator;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.bean.CommissioningParameters;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;
import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;
import com.calverex.smart.sdk.bean.WiFiScanResult;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.MatterDeviceStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Commissioning as it goes on after the connect: a Thing device's Wi-Fi list, token and ACL; attestation; cancel. */
@RunWith(RobolectricTestRunner.class)
public class MatterCommissionTest {

    @Rule
    public CloudRule sdk = new CloudRule();

    private IThingMatterDevicePlugin matter;
    private IMatterActivator activator;
    private MatterDeviceStandIn plug;
    /**
     * Holds the activation callback's result: a DeviceBean on success, or a long[] after an
     * attestation failure, whose element 1 is the device pointer that continueCommissioningDevice
     * takes.
     */
    final Object[] done = new Object[1];

    @After
    public void tearDown() {
        // plug stays null when a test fails before connected() starts the device.
        if (plug != null) {
            plug.stop();
        }
        SignInStandIn.get().logout();
    }

    /** A fabric, then the device found by _matterc._udp (with its TRI when it is a Thing device) and connected over PASE. */
    ConnectResult connected(MatterDeviceStandIn device) throws Exception {
        AndroidKeyStoreStandIn.install();
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
        activator = matter.getMatterDevActivatorInstance();
        MatterConnectTest.openFabric(sdk, matter, 0x77, 601);
        // Node 67 is 0x43; it reappears as the node in fabricIndexOf(0x77, 67) and as "n":"43" in
        // the active token.
        sdk.cloud.answer("smartlife.m.matter.node.alloc", JSON.parseObject("{\"nodeId\":67}"));
        plug = device.start();
        Object[] got = new Object[1];
        // connectDevice reports asynchronously; its callback fills got, which the wait below
        // polls.
        activator.connectDevice(new ConnectDeviceBuilder()
                .setSetupPayload(activator.parseSetupCode(MatterConnectTest.onNetworkCode(plug, plug.passcode)))
                .setSpaceId(601).setTimeout(30000)
                .setConnectCallback(MatterConnectTest.connectInto(got)));
        // The device is announced only after connectDevice has started, and the wait that follows
        // covers discovery and the PASE connect.
        MatterConnectTest.announceOnNsd(plug, "A1B2C3D4E5F60703");
        Heard.until(() -> got[0] != null);
        return (ConnectResult) got[0];
    }

    /**
     * The same setup code as the connect is parsed again. gwId may be null, as it is for the
     * non-Thing devices used in attestationFailed and MatterPairingTest.
     */
    void commission(ConnectResult connected, String gwId) throws Exception {
        activator.commissionDevice(new CommissioningParameters.Builder()
                .connectDeviceResult(connected)
                .setupPayload(activator.parseSetupCode(MatterConnectTest.onNetworkCode(plug, plug.passcode)))
                .ssid("home-net").password("secret").token("tok-2").gwId(gwId).spaceId(601).timeOut(30000).build(),
                MatterConnectTest.activatedInto(done));
    }

    @Test
    public void aThingDeviceListsTheWiFiNetworksItSees() throws Exception {
        // thing(...) gives the device a uuid and product id; the uuid is expected in the node
        // allocation request.
        ConnectResult connected = connected(new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5543)
                .thing("thing-uuid-1", "pThing"));
        assertTrue(connected.isThingMatter);
        assertEquals("thing-uuid-1", JSON.parseObject(sdk.cloud.last("smartlife.m.matter.node.alloc").postData).getString("uuid"));
        List<WiFiScanResult> networks = new ArrayList<>();
        boolean[] answered = new boolean[1];
        activator.searchMatterDeviceAvailableWiFiList(connected, list -> {
            networks.addAll(list);
            answered[0] = true;
        });
        Heard.until(() -> answered[0]);
        assertEquals(Arrays.asList(plug.wifiNetworks), Arrays.asList(networks.get(0).ssid, networks.get(1).ssid));
    }

    @Test
    public void aThingDeviceGetsItsActiveTokenAndTheGatewaysAclAndIsActivatedByItsToken() throws Exception {
        ConnectResult connected = connected(new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5544)
                .thing("thing-uuid-2", "pThing"));
        // The gateway is cached as node 0x99 in fabric 0x77, so gwId "gw1" in commission() can be
        // resolved to a node for the ACL checked below.
        ThingMatterDeviceBean gateway = new ThingMatterDeviceBean();
        gateway.setDevId("gw1");
        gateway.setFabricId(0x77);
        gateway.setNodeId(0x99);
        matter.getMatterDevCacheManager().addMatterDevice(gateway);
        // The token list names plug2 as the activated device, and m.thing.device.get returns its
        // bean, which ends up in done.
        sdk.cloud.answer("thing.m.device.activator.token.list", JSON.parseArray("[{\"gwId\":\"plug2\"}]"));
        sdk.cloud.answer("m.thing.device.get", JSON.parseObject("{\"devId\":\"plug2\",\"productId\":\"pThing\",\"name\":\"Plug\"}"));
        commission(connected, "gw1");
        Heard.until(() -> done[0] != null);
        assertEquals("plug2", ((DeviceBean) done[0]).getDevId());
        // "t" carries the commissioning token; "n" is 43, the hex form of the allocated node 67.
        assertEquals("{\"t\":\"tok-2\",\"n\":\"43\"}", plug.activeToken);
        assertEquals("tok-2", JSON.parseObject(sdk.cloud.last("thing.m.device.activator.token.list").postData).getString("token"));
        // Fabric index of fabric 0x77 with node 67 on the device; the ACL is then read on that
        // index.
        int index = plug.fabricIndexOf(0x77, 67);
        @SuppressWarnings("unchecked")
        List<ChipStructs.AccessControlClusterAccessControlEntryStruct> acl = (List<ChipStructs.AccessControlClusterAccessControlEntryStruct>)
                plug.read(ChipAttributePath.newInstance(0, MatterDeviceStandIn.ACCESS_CONTROL, 0), index);
        // The first ACL entry lists the gateway's node 0x99 followed by 0x1, and belongs to the
        // same fabric index.
        assertEquals(Arrays.asList(0x99L, 0x1L), acl.get(0).subjects);
        assertEquals(index, (int) acl.get(0).fabricIndex);
    }

    /** A device whose PAA the trust store does not know: commissioning stops at attestation. */
    private long attestationFailed() throws Exception {
        MatterDeviceStandIn device = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5545);
        device.paaSkid = new byte[20];
        commission(connected(device), null);
        Heard.until(() -> done[0] != null);
        // Index 0 here means the device holds no fabric 0x77 / node 67 entry, so commissioning
        // stopped before the fabric was added.
        assertEquals(0, plug.fabricIndexOf(0x77, 67));
        return ((long[]) done[0])[1];
    }

    @Test
    public void continuingAfterAnAttestationFailureFinishesCommissioning() throws Exception {
        // The answers for the continued path are set up before attestationFailed, because
        // continuing goes on to third-party activation, product info and the device lookup.
        sdk.cloud.answer("m.thing.matter.third.device.active", JSON.parseObject("{\"devId\":\"plug3\",\"name\":\"Plug\"}"));
        sdk.cloud.answer("m.thing.matter.third.product.info.get", JSON.parseObject("{\"productId\":\"pPlug\",\"productCreateSuccess\":true}"));
        sdk.cloud.answer("m.thing.device.get", JSON.parseObject("{\"devId\":\"plug3\",\"productId\":\"pPlug\",\"name\":\"Plug\"}"));
        long devicePtr = attestationFailed();
        // done is cleared so the wait below only sees the result of the continued commissioning.
        done[0] = null;
        // true continues despite the failed attestation; the pointer comes from the failure
        // result.
        activator.continueCommissioningDevice(0, devicePtr, true);
        Heard.until(() -> done[0] != null);
        assertEquals("plug3", ((DeviceBean) done[0]).getDevId());
        // A non-zero index shows the fabric was added once commissioning went on.
        assertTrue(plug.fabricIndexOf(0x77, 67) != 0);
    }

    @Test
    public void cancelActivatorReleasesTheCommissioningSession() throws Exception {
        long devicePtr = attestationFailed();
        // The commissioning session still holds the device for that pointer until cancelActivator
        // releases it.
        assertNotNull(ChipDeviceController.deviceOf(devicePtr));
        activator.cancelActivator();
        assertNull(ChipDeviceController.deviceOf(devicePtr));
    }
}
