/*
 * Runs the LAN device stack end to end against LanDeviceStandIn devices, which broadcast discovery
 * over UDP to this machine and accept TCP connections. Before each test the LanDeviceManager
 * singleton restarts on a free UDP port with a short heartbeat and a discovery listener that
 * records found ids; after each test it is stopped. The cases cover discovery and online status,
 * local control with dp reports pushed back, a refused command, going offline after silence, and a
 * pending query failing. They also cover AP-direct pairing, which only connects to a device
 * created with one particular active value. Listener events are stored as strings in one ordered
 * list, and the assertions search that list.
 */
package com.calverex.sdk.hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.hardware.bean.HResponse;
import com.calverex.sdk.hardware.enums.FrameTypeEnum;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.config.IThingAPDirectlyConfig;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingHardwarePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.hardware.IDeviceHardwareResultListener;
import com.calverex.smart.interior.hardware.ThingLocalNormalControlBean;
import com.calverex.smart.sdk.api.IDevListener;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.standin.LanDeviceStandIn;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LanDeviceTest {

    private static final String KEY = "0123456789abcdef";

    @Rule
    public final CloudRule rule = new CloudRule();

    private int udpPort;
    /** What the listeners heard, in order. */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    /** The devices discovery found. */
    private final List<String> found = new CopyOnWriteArrayList<>();
    /**
     * Records only the first bean of each onFind call, so found counts discovery callbacks heard,
     * not distinct devices; the pairing tests rely on this to wait for repeated broadcasts.
     */
    private final LanDeviceListener finder = new LanDeviceListener() {
        @Override
        public void onFind(List<HgwBean> hgwBeans) {
            found.add(hgwBeans.get(0).getGwId());
        }

        @Override
        public void onDevResponse(HResponse response) {
        }
    };

    @Before
    public void pointLanAtThisMachine() throws IOException {
        // A short heartbeat lets a muted device be reported offline within the tests' waits.
        LanDeviceManager.heartbeatMillis = 200;
        udpPort = startLanOnFreePort();
        LanDeviceManager.getInstance().addDeviceListener(finder);
    }

    @After
    public void stopLan() {
        // The manager is a shared singleton, so removing the listener and stopping the service
        // keeps one test's discovery from reaching the next.
        LanDeviceManager.getInstance().removeDeviceListener(finder);
        LanDeviceManager.getInstance().stopService();
    }

    private LanDeviceStandIn device(String devId, int active, String info) throws IOException {
        LanDeviceStandIn device = new LanDeviceStandIn(devId, KEY, active, info);
        LanDeviceManager.tcpPort = device.tcpPort();
        return device;
    }

    /**
     * Each call builds a new listener, but all of them write to the shared heard list, so any
     * pairing result lands there.
     */
    private IDeviceHardwareResultListener result() {
        return new IDeviceHardwareResultListener() {
            @Override
            public void onSuccess(String result) {
                heard.add("success " + result);
            }

            @Override
            public void onError(String code, String error) {
                heard.add("error " + code);
            }
        };
    }

    @Test
    public void foundDeviceIsControlledOverLanAndGoesOfflineWhenSilent() throws Exception {
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        // The cached dp 1 starts false, so reading true later shows the device's report reached
        // the cache.
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                "[{\"devId\":\"plug1\",\"name\":\"Plug\",\"productId\":\"p1\",\"localKey\":\"" + KEY + "\",\"dps\":{\"1\":false}}]",
                DeviceRespBean.class));
        // Online changes are recorded as "id online flag", and the waits below match that text
        // exactly.
        devices.getThingSmartDeviceInstance().registerThingHardwareOnlineStatusListener(
                (hgw, online) -> heard.add(hgw.getGwId() + " online " + online));
        IThingHardwarePlugin hardware = PluginManager.service(IThingHardwarePlugin.class);
        try (LanDeviceStandIn plug = device("plug1", 1, "{}")) {
            // The broadcast goes to the loopback address on the port chosen in setup.
            plug.broadcast("127.0.0.1", udpPort, 100);
            Heard.until(() -> heard.contains("plug1 online true"));
            // The bean found by discovery carries the broadcast's source address.
            assertEquals("127.0.0.1", hardware.getHardwareInstance().getDevId("plug1").getIp());

            // A device listener turns the plug's pushed dp report into the entry "plug1 {...}".
            devices.newDeviceInstance("plug1").registerDevListener(new Reports());
            JSONObject data = JSON.parseObject("{\"dps\":{\"1\":true}}");
            hardware.getHardwareInstance().normalControl(new ThingLocalNormalControlBean().setDevId("plug1").setData(data)
                    .setLpv("3.3").setLocalKey(KEY).setFrameTypeEnum(FrameTypeEnum.CONTROL.getType()), new Reports());
            Heard.until(() -> heard.contains("plug1 {\"1\":true}"));
            assertTrue(heard.contains("sent"));
            assertEquals(true, plug.dps().get("1"));
            assertEquals(true, devices.getDevListCacheManager().getDev("plug1").getDps().get("1"));

            // A command without dps is refused (return code 1): the listeners hear a failure.
            devices.getThingSmartDeviceInstance().registerDeviceHardwareResponseListener(FrameTypeEnum.CONTROL.getType(),
                    (callId, type, success, buf) -> heard.add(callId + " answered " + success));
            // An empty JSONObject is sent as the data, so the request carries no dps at all.
            hardware.getHardwareInstance().normalControl(new ThingLocalNormalControlBean().setDevId("plug1").setData(new JSONObject())
                    .setLpv("3.3").setLocalKey(KEY).setFrameTypeEnum(FrameTypeEnum.CONTROL.getType()), new Reports());
            // Waits for either answer, so a wrong answer fails the assertion below instead of
            // timing out.
            Heard.until(() -> heard.contains("plug1 answered false") || heard.contains("plug1 answered true"));
            assertTrue(heard.contains("plug1 answered false"));

            // After mute the device must be reported offline and removed from the hardware list.
            plug.mute();
            Heard.until(() -> heard.contains("plug1 online false"));
            assertNull(hardware.getHardwareInstance().getDevId("plug1"));
            // Control of a device that is no longer listed fails with code -2 before normalControl
            // returns, which is why no wait precedes the check.
            hardware.getHardwareInstance().normalControl(new ThingLocalNormalControlBean().setDevId("plug1").setData(data)
                    .setLpv("3.3").setLocalKey(KEY).setFrameTypeEnum(FrameTypeEnum.CONTROL.getType()), new Reports());
            assertTrue(heard.contains("error -2"));
        }
    }

    @Test
    public void apPairingAsksTheFoundDeviceForItsInfo() throws Exception {
        IThingAPDirectlyConfig config = PluginManager.service(IThingHardwarePlugin.class).getApDirectlyConfig();
        // This info string is exactly what the pairing success reports below.
        try (LanDeviceStandIn fresh = device("ap1", 4, "{\"devId\":\"ap1\",\"productKey\":\"k1\"}")) {
            // Only localKey is given in the config JSON; a found device with this active value is
            // then connected and asked for its info.
            config.startConfig(RuntimeEnvironment.getApplication(), "{\"localKey\":\"" + KEY + "\"}", result());
            fresh.broadcast("127.0.0.1", udpPort, 100);
            Heard.until(() -> !heard.isEmpty());
            // Exactly one event is heard, and it carries the device's info unchanged.
            assertEquals(List.of("success {\"devId\":\"ap1\",\"productKey\":\"k1\"}"), heard);
            // Pairing also adds the device to the hardware list.
            assertNotNull(PluginManager.service(IThingHardwarePlugin.class).getHardwareInstance().getDevId("ap1"));
        }
    }

    @Test
    public void apPairingLeavesOtherStatesAndStopsWhenAsked() throws Exception {
        IThingAPDirectlyConfig config = PluginManager.service(IThingHardwarePlugin.class).getApDirectlyConfig();
        try (LanDeviceStandIn paired = device("ap2", 2, "{}")) {
            config.startConfig(RuntimeEnvironment.getApplication(), "{\"localKey\":\"" + KEY + "\"}", result());
            paired.broadcast("127.0.0.1", udpPort, 50);
            // Three discovery callbacks show the device was heard repeatedly while pairing ran,
            // yet no TCP connection was opened to it.
            Heard.until(() -> found.size() >= 3);
            assertEquals(0, paired.connections());
            config.stopConfig();
        }
        // Uses the same active value that pairing accepted in the previous test, but stops config
        // before the device broadcasts.
        try (LanDeviceStandIn fresh = device("ap3", 4, "{}")) {
            config.startConfig(RuntimeEnvironment.getApplication(), "{\"localKey\":\"" + KEY + "\"}", result());
            config.stopConfig();
            // Cleared so the wait counts only broadcasts heard after stopConfig.
            found.clear();
            fresh.broadcast("127.0.0.1", udpPort, 50);
            Heard.until(() -> found.size() >= 3);
            assertEquals(0, fresh.connections());
        }
        // Neither case may reach the result listeners.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void apPairingWithoutALocalKeyDoesNotStart() throws Exception {
        IThingAPDirectlyConfig config = PluginManager.service(IThingHardwarePlugin.class).getApDirectlyConfig();
        // A config that is not JSON throws from startConfig itself instead of reporting through
        // the listener.
        assertThrows(JSONException.class, () -> config.startConfig(RuntimeEnvironment.getApplication(), "not json", result()));
        try (LanDeviceStandIn fresh = device("ap4", 4, "{}")) {
            // Valid JSON whose field is named key rather than localKey starts nothing: the device
            // is heard but never connected, and no result is reported.
            config.startConfig(RuntimeEnvironment.getApplication(), "{\"key\":\"" + KEY + "\"}", result());
            fresh.broadcast("127.0.0.1", udpPort, 50);
            Heard.until(() -> found.size() >= 3);
            assertEquals(0, fresh.connections());
        }
        assertTrue(heard.isEmpty());
    }

    /** Keeps what a device listener and a send callback heard. */
    private class Reports implements IDevListener, IResultCallback {
        @Override
        public void onDpUpdate(String devId, String dpStr) {
            // The control test waits on this "devId dpJson" text.
            heard.add(devId + " " + dpStr);
        }

        @Override
        public void onRemoved(String devId) {
        }

        @Override
        public void onStatusChanged(String devId, boolean online) {
        }

        @Override
        public void onNetworkStatusChanged(String devId, boolean status) {
        }

        @Override
        public void onDevInfoUpdate(String devId) {
        }

        @Override
        public void onError(String code, String error) {
            heard.add("error " + code);
        }

        @Override
        public void onSuccess() {
            // The control test checks this marker to confirm the send succeeded.
            heard.add("sent");
        }
    }

    /** Restarts the LAN stack listening on a free UDP port of this machine; answers the port. */
    public static int startLanOnFreePort() throws IOException {
        int udpPort;
        // Binding port 0 makes the system pick a free port, which is read and then released for
        // the manager.
        try (DatagramSocket probe = new DatagramSocket(0)) {
            udpPort = probe.getLocalPort();
        }
        // Stopped first so the restart binds the newly chosen port.
        LanDeviceManager.getInstance().stopService();
        LanDeviceManager.udpPorts = new int[]{udpPort};
        LanDeviceManager.getInstance().startService(RuntimeEnvironment.getApplication());
        return udpPort;
    }

    @Test
    public void aPendingQueryFailsWhenTheDeviceGoesOffline() throws Exception {
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(
                "[{\"devId\":\"plug2\",\"name\":\"Plug\",\"productId\":\"p1\",\"localKey\":\"" + KEY + "\"}]",
                DeviceRespBean.class));
        devices.getThingSmartDeviceInstance().registerThingHardwareOnlineStatusListener(
                (hgw, online) -> heard.add(hgw.getGwId() + " online " + online));
        IThingHardwarePlugin hardware = PluginManager.service(IThingHardwarePlugin.class);
        try (LanDeviceStandIn plug = device("plug2", 1, "{}")) {
            plug.broadcast("127.0.0.1", udpPort, 100);
            Heard.until(() -> heard.contains("plug2 online true"));
            // Muted before the query, so the query is still pending when the device drops offline.
            plug.mute();
            // The query uses the control frame type with dps data, and its callback records either
            // outcome.
            hardware.getHardwareBusinessInstance().getFrameTypeQueryManager().newHardwareQueryInstance(
                    new com.calverex.smart.interior.hardware.builder.ThingQueryInfoBuilder()
                    .setDeviceId("plug2").setLpv("3.3").setLocalKey(KEY).setFrameType(FrameTypeEnum.CONTROL.getType())
                    .setData(JSON.parseObject("{\"dps\":{\"1\":true}}"))
                    .setResultCallback(new com.calverex.smart.interior.hardware.IThingHardwareResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            heard.add("query error " + code);
                        }

                        @Override
                        public void onSuccess(boolean isSaveToCloud, byte[] bytes) {
                            heard.add("query answered");
                        }
                    })).query();
            // The pending query fails with -1 instead of hanging, and the offline event has been
            // heard by then.
            Heard.until(() -> heard.contains("query error -1"));
            assertTrue(heard.contains("plug2 online false"));
        }
    }
}
