/*
 * Robolectric tests of on-network Matter commissioning and NSD browsing, together with static
 * helpers that MatterBleTest reuses. A connect starts with connectDevice on a parsed setup code;
 * announceOnNsd then plays the network side. It waits for the SDK's browse of _matterc._udp.,
 * reports one found service, waits for the resolve request and resolves it with the device's host,
 * port and TXT attributes. openFabric has to run before a connect, because it gives the app a
 * cloud-issued fabric for the space. The matter field is only set in the test that calls
 * connectWith, before connectWith uses it.
 */
package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import chip.devicecontroller.model.ChipAttributePath;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.bean.FabricInfo;
import com.calverex.sdk.matter.api.IMatterNsdDiscoverListener;
import com.calverex.sdk.matter.discover.DiscoverServiceImp;
import com.calverex.sdk.matter.discover.NsdManagerInstance;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.sdk.api.IMatterConnectedCallback;
import com.calverex.smart.sdk.api.IThingConnectDeviceCallback;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.api.MatterActivatorCallback;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;
import com.calverex.smart.sdk.bean.ConnectResult;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;
import com.calverex.smart.sdk.bean.OpenFabricInfo;
import com.calverex.smart.sdk.enums.MatterDeviceTypeEnum;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.MatterDeviceStandIn;
import com.calverex.smart.standin.SignInStandIn;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import matter.onboardingpayload.DiscoveryCapability;
import com.calverex.sdk.matterlib.OnboardingPayload;
import com.calverex.sdk.matterlib.PayloadCodec;

@RunWith(RobolectricTestRunner.class)
public class MatterConnectTest {

    @Rule
    public CloudRule sdk = new CloudRule();

    private IThingMatterDevicePlugin matter;

    /** Connects with the device's setup code and this passcode: the device answers the browse of _matterc._udp. */
    private Object connectWith(MatterDeviceStandIn device, long passcode) throws Exception {
        Object[] got = new Object[1];
        matter.getMatterDevActivatorInstance().connectDevice(new ConnectDeviceBuilder()
                .setSetupPayload(matter.getMatterDevActivatorInstance().parseSetupCode(onNetworkCode(device, passcode)))
                .setSpaceId(601).setTimeout(30000)
                .setConnectCallback(connectInto(got)));
        announceOnNsd(device, "A1B2C3D4E5F6070" + device.port % 10);
        Heard.until(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void aDeviceFoundOnTheNetworkIsConnectedOverPaseCommissionedAndActivatedAndAWrongPasscodeFails() throws Exception {
        AndroidKeyStoreStandIn.install();
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
        // Fabric 0x77 in space 601; the node id 67 answered below is the id the device should end
        // up commissioned under.
        openFabric(sdk, matter, 0x77, 601);
        sdk.cloud.answer("smartlife.m.matter.node.alloc", JSON.parseObject("{\"nodeId\":67}"));
        MatterDeviceStandIn plug = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5542).start();
        try {
            ConnectResult connected = (ConnectResult) connectWith(plug, plug.passcode);
            assertEquals(67, connected.nodeId);
            assertEquals("127.0.0.1", connected.ipAddress);
            assertEquals(5542, connected.port);
            assertEquals(MatterDeviceTypeEnum.WIFI, connected.typeEnum);

            Object[] done = new Object[1];
            // The three cloud answers cover activation, product info and the device fetch that
            // produces the DeviceBean for plug1.
            sdk.cloud.answer("m.thing.matter.third.device.active", JSON.parseObject("{\"devId\":\"plug1\",\"name\":\"Plug\"}"));
            sdk.cloud.answer("m.thing.matter.third.product.info.get", JSON.parseObject("{\"productId\":\"pPlug\",\"productCreateSuccess\":true}"));
            sdk.cloud.answer("m.thing.device.get", JSON.parseObject("{\"devId\":\"plug1\",\"productId\":\"pPlug\",\"name\":\"Plug\"}"));
            // Commissioning reuses the ConnectResult from the PASE connect and the same parsed
            // setup code, with Wi-Fi credentials and a token.
            matter.getMatterDevActivatorInstance().commissionDevice(new com.calverex.smart.sdk.bean.CommissioningParameters.Builder()
                    .connectDeviceResult(connected).setupPayload(matter.getMatterDevActivatorInstance().parseSetupCode(onNetworkCode(plug, plug.passcode)))
                    .ssid("home-net").password("secret").token("tok-1").spaceId(601).timeOut(30000).build(),
                    activatedInto(done));
            Heard.until(() -> done[0] != null);
            assertEquals("plug1", ((DeviceBean) done[0]).getDevId());
            // The device now holds a fabric entry for fabric 0x77 and node 67.
            assertTrue(plug.fabricIndexOf(0x77, 67) != 0);
            // The activator is cancelled before a second connectDevice, which then uses a passcode
            // one higher than the device's and should fail with 3011.
            matter.getMatterDevActivatorInstance().cancelActivator();
            assertEquals("3011", connectWith(plug, 20202022L));
        } finally {
            plug.stop();
            SignInStandIn.get().logout();
        }
    }

    @Test
    public void commissionableServicesFoundTogetherAreResolvedOneAtATimeAndAllReported() throws Exception {
        List<Integer> heard = new CopyOnWriteArrayList<>();
        // Browses with a 30000 ms timeout; the listener records each discriminator in the order
        // the services are reported.
        DiscoverServiceImp.getInstance().startDiscoveryServicesByNsd(30000, new IMatterNsdDiscoverListener() {
            @Override
            public void matterDnsDiscover(MatterDiscoveryInfo info) {
                heard.add(info.discriminator);
            }

            @Override
            public void onError(String code, String message) {
            }
        });
        try {
            NsdManager nsd = NsdManagerInstance.INSTANCE.getNsdManager(ThingSmartSdk.getApplication());
            Heard.until(() -> shadowOf(nsd).getDiscoveryListeners("_matterc._udp.") != null
                    && !shadowOf(nsd).getDiscoveryListeners("_matterc._udp.").isEmpty());
            // Two services are reported back to back before either one is resolved.
            NsdServiceInfo[] found = new NsdServiceInfo[2];
            for (int i = 0; i < 2; i++) {
                found[i] = new NsdServiceInfo();
                found[i].setServiceName("A1B2C3D4E5F6071" + i);
                found[i].setServiceType("_matterc._udp.");
                shadowOf(nsd).getDiscoveryListeners("_matterc._udp.").get(0).onServiceFound(found[i]);
            }
            // Android before 14 refuses a second resolve while one is active, so the second waits.
            assertEquals(null, shadowOf(nsd).getResolveListeners(found[1]));
            for (int i = 0; i < 2; i++) {
                NsdServiceInfo service = found[i];
                // Each resolve listener appears only after the previous service has resolved, so
                // the services are handled one at a time.
                Heard.until(() -> shadowOf(nsd).getResolveListeners(service) != null);
                service.setHost(InetAddress.getByName("127.0.0.1"));
                // Service i gets port 5540+i and discriminator 3850+i, so the reports should read
                // [3850, 3851].
                service.setPort(5540 + i);
                service.setAttribute("D", String.valueOf(3850 + i));
                service.setAttribute("CM", "1");
                shadowOf(nsd).getResolveListeners(service).get(0).onServiceResolved(service);
            }
            Heard.until(() -> heard.size() == 2);
            assertEquals(Arrays.asList(3850, 3851), heard);
        } finally {
            // Discovery is released even on failure, since DiscoverServiceImp is a shared
            // instance.
            DiscoverServiceImp.getInstance().releaseDiscovery();
        }
    }

    /** The device's setup code as printed for on-network discovery, with this passcode. */
    static String onNetworkCode(MatterDeviceStandIn device, long passcode) throws Exception {
        return setupCode(device, passcode, DiscoveryCapability.ON_NETWORK);
    }

    /** The device's setup code as printed, with this passcode (0 for none) and way of discovery. */
    static String setupCode(MatterDeviceStandIn device, long passcode, DiscoveryCapability discovery) throws Exception {
        // The vendor, product, discriminator and passcode are copied from the device, with a
        // single discovery capability, and encoded as the QR-code text that parseSetupCode reads.
        OnboardingPayload payload = new OnboardingPayload();
        payload.setVendorId(device.vendorId);
        payload.setProductId(device.productId);
        payload.setDiscriminator(device.discriminator);
        payload.setSetupPinCode(passcode);
        payload.setDiscoveryCapabilities(EnumSet.of(discovery));
        return new PayloadCodec().encodeQrCode(payload);
    }

    /** A connect callback that puts the ConnectResult, or the error code, into got[0]. */
    static IThingConnectDeviceCallback connectInto(Object[] got) {
        // onFound is ignored. An error stores only its code, which is why a wrong passcode reads
        // as "3011".
        return new IThingConnectDeviceCallback() {
            @Override
            public void onFound(boolean isThingDevice, MatterDeviceTypeEnum deviceType) {
            }

            @Override
            public void onConnected(ConnectResult result) {
                got[0] = result;
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                got[0] = errorCode;
            }
        };
    }

    /** The app's fabric (node 1) as the cloud issues it, under a root of this name. */
    static FabricInfo fabric(long fabricId, String root) throws Exception {
        // Node id 1, a root certificate self-signed under the given name, and a NOC self-signed as
        // "app".
        FabricInfo fabric = new FabricInfo();
        fabric.fabricId = fabricId;
        fabric.nodeId = 0x1;
        fabric.rcac = MatterTestCerts.selfSigned(root);
        fabric.noc = MatterTestCerts.selfSigned("app");
        return fabric;
    }

    /** Opens the app's fabric for the space, the cloud issuing it. */
    static void openFabric(CloudRule sdk, IThingMatterDevicePlugin matter, long fabricId, long spaceId) throws Exception {
        // The cloud answers the NOC issue with that fabric; the test goes on only after
        // opened.await() returns.
        sdk.cloud.answer("m.thing.matter.noc.issue", fabric(fabricId, "root"));
        MatterPluginTest.Answer<OpenFabricInfo> opened = new MatterPluginTest.Answer<>();
        matter.getFabricManager().initFabric(ThingSmartSdk.getApplication(), spaceId, opened);
        opened.await();
    }

    /**
     * Answers the SDK's browse of _matterc._udp with the device under this service name and resolves
     * it to the device's address and port (a Thing device adds its TXT key TRI).
     */
    static void announceOnNsd(MatterDeviceStandIn device, String serviceName) throws Exception {
        NsdManager nsd = NsdManagerInstance.INSTANCE.getNsdManager(ThingSmartSdk.getApplication());
        // The SDK must have started browsing before a found service can be delivered to its
        // listener.
        Heard.until(() -> shadowOf(nsd).getDiscoveryListeners("_matterc._udp.") != null
                && !shadowOf(nsd).getDiscoveryListeners("_matterc._udp.").isEmpty());
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName(serviceName);
        found.setServiceType("_matterc._udp.");
        shadowOf(nsd).getDiscoveryListeners("_matterc._udp.").get(0).onServiceFound(found);
        // The SDK resolves the found service itself; the test fills in the address only once a
        // resolve listener exists.
        Heard.until(() -> shadowOf(nsd).getResolveListeners(found) != null && !shadowOf(nsd).getResolveListeners(found).isEmpty());
        found.setHost(InetAddress.getByName(device.address));
        found.setPort(device.port);
        found.setAttribute("D", String.valueOf(device.discriminator));
        // VP is vendor and product in decimal joined by "+", for example 65521+32769 for 0xFFF1
        // and 0x8001.
        found.setAttribute("VP", device.vendorId + "+" + device.productId);
        found.setAttribute("CM", "1");
        // TRI is added only when the device answers a read of the Thing uuid attribute on endpoint
        // 0.
        if (device.read(ChipAttributePath.newInstance(0, MatterDeviceStandIn.THING_INFO, MatterDeviceStandIn.THING_UUID), 0) != null) {
            found.setAttribute("TRI", device.thingRotatingId());
        }
        shadowOf(nsd).getResolveListeners(found).get(0).onServiceResolved(found);
    }

    /** An activator callback that puts the DeviceBean, {devicePtr, errorCode} of a failed attestation, or "code message" into done[0]. */
    static MatterActivatorCallback activatedInto(Object[] done) {
        return new MatterActivatorCallback() {
            @Override
            public void onActivatorSuccess(DeviceBean deviceBean) {
                done[0] = deviceBean;
            }

            @Override
            public void onDeviceAttestationFailed(long devicePtr, long errorCode, int errorDetail) {
                done[0] = new long[] {devicePtr, errorCode};
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                done[0] = errorCode + " " + errorMessage;
            }
        };
    }

    /** Asks the connect manager for the device; connected[0] gets its id, or "failed " and the error. */
    static String[] connecting(IThingMatterDevicePlugin matter, String devId) {
        // Returned at once; callers poll connected[0] until the connect manager answers.
        String[] connected = new String[1];
        matter.getMatterConnectManager().connect(devId, new IMatterConnectedCallback() {
            @Override
            public void onDeviceConnected(String id) {
                connected[0] = id;
            }

            @Override
            public void onConnectionFailure(String id, String error) {
                connected[0] = "failed " + error;
            }
        });
        return connected;
    }
}
