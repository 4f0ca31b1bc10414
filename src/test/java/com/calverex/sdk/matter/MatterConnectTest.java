package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.bean.FabricInfo;
import com.calverex.sdk.matter.discover.NsdManagerInstance;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.sdk.api.IThingConnectDeviceCallback;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;
import com.calverex.smart.sdk.bean.ConnectResult;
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
import com.calverex.sdk.matter.activator.SetupPayload;
import java.util.EnumSet;

import matter.onboardingpayload.DiscoveryCapability;
import com.calverex.sdk.matterlib.OnboardingPayload;
import com.calverex.sdk.matterlib.PayloadCodec;

@RunWith(RobolectricTestRunner.class)
public class MatterConnectTest {

    @Rule
    public CloudRule sdk = new CloudRule();

    private IThingMatterDevicePlugin matter;

    /** Connects with a setup code: the device answers the browse of _matterc._udp and is resolved to its port. */
    private Object connectWith(SetupPayload setup, int port) throws Exception {
        Object[] got = new Object[1];
        matter.getMatterDevActivatorInstance().connectDevice(new ConnectDeviceBuilder()
                .setSetupPayload(setup).setSpaceId(601).setTimeout(30000)
                .setConnectCallback(connectInto(got)));
        NsdManager nsd = NsdManagerInstance.INSTANCE.getNsdManager(ThingSmartSdk.getApplication());
        Heard.until(() -> shadowOf(nsd).getDiscoveryListeners("_matterc._udp.") != null
                && !shadowOf(nsd).getDiscoveryListeners("_matterc._udp.").isEmpty());
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("A1B2C3D4E5F6070" + port % 10);
        found.setServiceType("_matterc._udp.");
        shadowOf(nsd).getDiscoveryListeners("_matterc._udp.").get(0).onServiceFound(found);
        Heard.until(() -> shadowOf(nsd).getResolveListeners(found) != null && !shadowOf(nsd).getResolveListeners(found).isEmpty());
        found.setHost(InetAddress.getByName("127.0.0.1"));
        found.setPort(port);
        found.setAttribute("D", String.valueOf(setup.discriminator.value));
        found.setAttribute("VP", setup.vendorId + "+" + setup.productId);
        found.setAttribute("CM", "1");
        shadowOf(nsd).getResolveListeners(found).get(0).onServiceResolved(found);
        Heard.until(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void aDeviceFoundOnTheNetworkIsConnectedOverPaseCommissionedAndActivatedAndAWrongPasscodeFails() throws Exception {
        AndroidKeyStoreStandIn.install();
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
        FabricInfo fabric = new FabricInfo();
        fabric.fabricId = 0x77;
        fabric.nodeId = 0x1;
        fabric.rcac = MatterTestCerts.selfSigned("root");
        fabric.noc = MatterTestCerts.selfSigned("app");
        sdk.cloud.answer("m.thing.matter.noc.issue", fabric);
        MatterPluginTest.Answer<OpenFabricInfo> opened = new MatterPluginTest.Answer<>();
        matter.getFabricManager().initFabric(ThingSmartSdk.getApplication(), 601, opened);
        opened.await();
        sdk.cloud.answer("smartlife.m.matter.node.alloc", JSON.parseObject("{\"nodeId\":67}"));
        MatterDeviceStandIn plug = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5542).start();
        try {
            ConnectResult connected = (ConnectResult) connectWith(
                    matter.getMatterDevActivatorInstance().parseSetupCode(onNetworkCode(plug, plug.passcode)), 5542);
            assertEquals(67, connected.nodeId);
            assertEquals("127.0.0.1", connected.ipAddress);
            assertEquals(5542, connected.port);
            assertEquals(MatterDeviceTypeEnum.WIFI, connected.typeEnum);

            Object[] done = new Object[1];
            sdk.cloud.answer("m.thing.matter.third.device.active", JSON.parseObject("{\"devId\":\"plug1\",\"name\":\"Plug\"}"));
            sdk.cloud.answer("m.thing.matter.third.product.info.get", JSON.parseObject("{\"productId\":\"pPlug\",\"productCreateSuccess\":true}"));
            sdk.cloud.answer("m.thing.device.get", JSON.parseObject("{\"devId\":\"plug1\",\"productId\":\"pPlug\",\"name\":\"Plug\"}"));
            matter.getMatterDevActivatorInstance().commissionDevice(new com.calverex.smart.sdk.bean.CommissioningParameters.Builder()
                    .connectDeviceResult(connected).setupPayload(matter.getMatterDevActivatorInstance().parseSetupCode(onNetworkCode(plug, plug.passcode)))
                    .ssid("home-net").password("secret").token("tok-1").spaceId(601).timeOut(30000).build(),
                    new com.calverex.smart.sdk.api.MatterActivatorCallback() {
                        @Override
                        public void onActivatorSuccess(com.calverex.smart.sdk.bean.DeviceBean deviceBean) {
                            done[0] = deviceBean;
                        }

                        @Override
                        public void onDeviceAttestationFailed(long devicePtr, long errorCode, int errorDetail) {
                            done[0] = "attestation " + errorCode;
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            done[0] = errorCode + " " + errorMessage;
                        }
                    });
            Heard.until(() -> done[0] != null);
            assertEquals("plug1", ((com.calverex.smart.sdk.bean.DeviceBean) done[0]).getDevId());
            assertTrue(plug.fabricIndexOf(0x77, 67) != 0);
            matter.getMatterDevActivatorInstance().cancelActivator();
            assertEquals("3011", connectWith(
                    matter.getMatterDevActivatorInstance().parseSetupCode(onNetworkCode(plug, 20202022L)), 5542));
        } finally {
            plug.stop();
            SignInStandIn.get().logout();
        }
    }

    /** The device's setup code as printed for on-network discovery, with this passcode. */
    static String onNetworkCode(MatterDeviceStandIn device, long passcode) throws Exception {
        OnboardingPayload payload = new OnboardingPayload();
        payload.setVendorId(device.vendorId);
        payload.setProductId(device.productId);
        payload.setDiscriminator(device.discriminator);
        payload.setSetupPinCode(passcode);
        payload.setDiscoveryCapabilities(EnumSet.of(DiscoveryCapability.ON_NETWORK));
        return new PayloadCodec().encodeQrCode(payload);
    }

    /** A connect callback that puts the ConnectResult, or the error code, into got[0]. */
    static IThingConnectDeviceCallback connectInto(Object[] got) {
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
}
