package com.calverex.sdk.matter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.discover.nsd.NsdResolveService;
import com.calverex.sdk.matter.discover.nsd.NsdResolver;
import com.calverex.sdk.matterlib.MatterCommonUtil;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IThingMatterDevicePlugin;
import com.calverex.smart.sdk.api.MatterOnlineListener;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.standin.AndroidKeyStoreStandIn;
import com.calverex.smart.standin.DeviceStandIn;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MatterFabricTest {

    @Rule
    public CloudRule sdk = new CloudRule();

    @Rule
    public BrokerRule broker = new BrokerRule();

    private IThingMatterDevicePlugin matter;

    /** The app's own fabric (0x77) up, and the devices given known to the SDK. */
    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreStandIn.install();
        SignInStandIn.get().login("sid-1", "86", "user-1");
        matter = PluginManager.service(IThingMatterDevicePlugin.class);
        MatterConnectTest.openFabric(sdk, matter, 0x77, 601);
        bindNsdService();
    }

    /**
     * Binds NsdResolveService as the platform does (its own process runs in this one under Robolectric):
     * the process of an earlier bind is gone, the resolver hears it and binds again.
     */
    private void bindNsdService() throws Exception {
        Application app = ThingSmartSdk.getApplication();
        Intent intent = new Intent(app, NsdResolveService.class).setAction(NsdResolver.ACTION_NSD)
                .addCategory(NsdResolver.THING_PREFIX);
        NsdResolveService service = Robolectric.buildService(NsdResolveService.class, intent).create().get();
        ComponentName name = new ComponentName(app, NsdResolveService.class);
        // Robolectric now returns the built service's binder for any bindService with this intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
        // Reporting a disconnect makes the resolver bind again, and this bind now reaches the
        // binder registered above.
        NsdResolver.getInstance().serviceConnection.onServiceDisconnected(name);
        // Blocks until an empty task has run on the resolver's executor, for up to 5 seconds; a
        // timeout fails setUp with TimeoutException.
        NsdResolver.getInstance().resolveExecutor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        Heard.until(() -> NsdResolver.getInstance().resolveService != null);
    }

    /** Answers the NSD resolve of that node's operational service with the address it advertises. */
    private void advertise(long nodeId, String address, int port) throws Exception {
        NsdManager nsd = (NsdManager) ThingSmartSdk.getApplication().getSystemService(Context.NSD_SERVICE);
        NsdServiceInfo asked = new NsdServiceInfo();
        // The shadow looks up listeners by the service info, so the name must match the SDK's: the
        // compressed fabric id of 0x77 paired with the node id by formatLongPair.
        asked.setServiceName(MatterCommonUtil.formatLongPair(ChipDeviceControllerManager.getInstance().getCompressedFabricId(0x77), nodeId));
        asked.setServiceType("_matter._tcp.");
        // Waits until the SDK has actually started resolving this service; before that there is no
        // listener to answer.
        Heard.until(() -> shadowOf(nsd).getResolveListeners(asked) != null && !shadowOf(nsd).getResolveListeners(asked).isEmpty());
        asked.setHost(InetAddress.getByName(address));
        asked.setPort(port);
        // Only the first listener is answered, with the host and port set above.
        shadowOf(nsd).getResolveListeners(asked).get(0).onServiceResolved(asked);
    }

    @After
    public void tearDown() {
        SignInStandIn.get().logout();
    }

    private void devices(String json) {
        PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance()
                .addDevList(JSON.parseArray(json, DeviceRespBean.class));
    }

    /**
     * The cloud's answer is set first, then the fabric manager fetches that device's nodes, and
     * nodes.await blocks until its callback runs.
     */
    private void nodes(String devId, String json) {
        sdk.cloud.answer("smartlife.m.matter.device.node.batch.get", JSON.parseArray(json));
        MatterPluginTest.Answer<ArrayList<DeviceNodeBean>> nodes = new MatterPluginTest.Answer<>();
        matter.getFabricManager().getDevicesFabricNodes(Collections.singleton(devId), nodes);
        nodes.await();
    }

    private String connect(String devId) {
        // connecting returns an array that is filled with the device id once the connection is
        // made.
        String[] connected = MatterConnectTest.connecting(matter, devId);
        Heard.until(() -> connected[0] != null);
        return connected[0];
    }

    @Test
    public void aDeviceOnAnotherFabricIsReachedThroughASharedFabric() throws Exception {
        MatterDeviceStandIn lamp = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5551).start();
        try {
            // The lamp is commissioned only into fabric 0x99 as node 7, not into the app's fabric
            // 0x77; its owner 602 also differs from space 601.
            lamp.commission(0x99, 0x7, 0xFFF1, new byte[0]);
            devices("[{\"devId\":\"shared1\",\"productId\":\"pMatter\",\"ownerId\":\"602\",\"cloudOnline\":true,"
                    + "\"communication\":{\"communicationNode\":\"shared1\",\"communicationModes\":[{\"type\":3}]}}]");
            // The NOC issue is answered with a fabric 0x99 under another root, which lets the SDK
            // join the device's fabric.
            sdk.cloud.answer("smartlife.m.matter.noc.issue", MatterConnectTest.fabric(0x99, "other-root"));
            // fabricId 153 is 0x99 and nodeId 7 matches the lamp's commissioning above.
            nodes("shared1", "[{\"devId\":\"shared1\",\"fabricId\":153,\"nodeId\":7,\"control\":true}]");
            // A non-zero compressed fabric id for 0x99 shows the controller for that fabric is set
            // up.
            Heard.until(() -> ChipDeviceControllerManager.getInstance().getCompressedFabricId(0x99) != 0);
            assertEquals("shared1", JSON.parseObject(sdk.cloud.last("smartlife.m.matter.noc.issue").postData).getString("devId"));
            assertEquals("shared1", connect("shared1"));
        } finally {
            lamp.stop();
        }
    }

    @Test
    public void caseReachesADeviceAtTheAddressItsOperationalServiceAdvertises() throws Exception {
        // overDnsSd makes the lamp be found through the resolve that advertise() answers.
        MatterDeviceStandIn lamp = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5552).overDnsSd().start();
        try {
            // Node 0x43 is 67 and fabric 0x77 is 119, the values given to nodes() below.
            lamp.commission(0x77, 0x43, 0xFFF1, new byte[0]);
            devices("[{\"devId\":\"lamp3\",\"productId\":\"pMatter\",\"cloudOnline\":true,"
                    + "\"communication\":{\"communicationNode\":\"lamp3\",\"communicationModes\":[{\"type\":3}]}}]");
            nodes("lamp3", "[{\"devId\":\"lamp3\",\"fabricId\":119,\"nodeId\":67,\"control\":true}]");
            Heard.until(() -> matter.getMatterDevCacheManager().getMatterDeviceBean("lamp3") != null);
            // Connecting starts before advertise, because advertise waits for the SDK's resolve
            // listener for node 0x43.
            String[] connected = MatterConnectTest.connecting(matter, "lamp3");
            advertise(0x43, "127.0.0.1", 5552);
            Heard.until(() -> connected[0] != null);
            assertEquals("lamp3", connected[0]);
        } finally {
            lamp.stop();
        }
    }

    @Test
    public void aGatewayGoingOfflineHasItsMatterSubDeviceResolvedAndConnected() throws Exception {
        // These steps set a Wi-Fi active network, coarse location permission and a last known
        // network location for the SDK to read; the test ends by checking that a
        // s.m.gw.location.update request was sent.
        ConnectivityManager network = (ConnectivityManager) ThingSmartSdk.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), wifi);
        shadowOf(ThingSmartSdk.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.28);
        here.setLongitude(120.15);
        shadowOf((LocationManager) ThingSmartSdk.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        MatterDeviceStandIn plug = new MatterDeviceStandIn(20202021L, 3840, 0xFFF1, 0x8001, "127.0.0.1", 5553).overDnsSd().start();
        // The listener adds entries while the polling below reads the list, so a copy-on-write
        // list is used.
        List<String> online = new CopyOnWriteArrayList<>();
        MatterOnlineListener listener = (devId, on) -> online.add(devId + " " + on);
        matter.getMatterConnectManager().registerMatterOnlineListener(listener);
        try (DeviceStandIn gateway = new DeviceStandIn(broker.url, "gw1")) {
            // Node 0x44 is 68, the nodeId that nodes() reports for sub1.
            plug.commission(0x77, 0x44, 0xFFF1, new byte[0]);
            // sub1 has gw1 as its communication node and accessType 1, so it is reached through
            // the gateway.
            devices("[{\"devId\":\"gw1\",\"productId\":\"pGw\",\"cloudOnline\":true,"
                    + "\"communication\":{\"communicationNode\":\"gw1\"}},"
                    + "{\"devId\":\"sub1\",\"productId\":\"pMatter\",\"accessType\":1,\"cloudOnline\":true,"
                    + "\"communication\":{\"communicationNode\":\"gw1\",\"communicationModes\":[{\"type\":3}]}}]");
            nodes("sub1", "[{\"devId\":\"sub1\",\"fabricId\":119,\"nodeId\":68,\"control\":true}]");
            Heard.until(() -> matter.getMatterDevCacheManager().getMatterDeviceBean("sub1") != null);
            // The offline message is only sent once the SDK is subscribed to gw1's inbound topic;
            // an earlier message would go unheard.
            Heard.until(() -> PluginManager.service(IThingMqttPlugin.class).getMqttServerInstance().isSubscribe("smart/mb/in/gw1"));
            com.alibaba.fastjson.JSONObject offline = new com.alibaba.fastjson.JSONObject();
            offline.put("devId", "gw1");
            offline.put("connectStatus", 0);
            // A protocol 1 message with connectStatus 0 reports gw1 as offline.
            gateway.send(1, offline);
            advertise(0x44, "127.0.0.1", 5553);
            Heard.until(() -> online.contains("sub1 true"));
            Heard.until(() -> sdk.cloud.last("s.m.gw.location.update") != null);
            // The location update is expected to carry sub1 as its gwId.
            assertTrue(sdk.cloud.last("s.m.gw.location.update").postData.contains("\"gwId\":\"sub1\""));
        } finally {
            // The listener is unregistered before the plug stops, so it does not outlive the test.
            matter.getMatterConnectManager().unregisterMatterOnlineListener(listener);
            plug.stop();
        }
    }
}
