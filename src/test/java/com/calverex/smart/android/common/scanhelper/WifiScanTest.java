/*
 * Tests the Wi-Fi scan classes over Robolectric's WifiManager. WifiScanManager runs one-shot scans
 * filtered by a type, and WifiScanHelper reuses a recent scan and checks permission first.
 * SmartWifiScanManager runs a repeating scan cycle that notifies registered listeners. Each test
 * starts with both permissions granted and four host results: home on 2.4 and 5 GHz, iot on 2.4
 * GHz only, and fast on 5 GHz only. Both managers are singletons, so each test stops them
 * afterwards to keep scans from running into the next test.
 */
package com.calverex.smart.android.common.scanhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.common.scanhelper.bean.WifiScanBean;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.testing.CloudRule;
import com.calverex.smart.testing.Heard;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class WifiScanTest {

    @Rule
    public final CloudRule rule = new CloudRule();

    private Application app;

    @Before
    public void hostHasNetworks() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        setScanResults(List.of(
                ShadowScanResult.newInstance("home", "aa:bb:cc:00:00:01", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                ShadowScanResult.newInstance("home", "aa:bb:cc:00:00:02", "[WPA2-PSK-CCMP][ESS]", -45, 5180),
                ShadowScanResult.newInstance("iot", "dd:ee:ff:00:00:01", "[ESS]", -60, 2437),
                ShadowScanResult.newInstance("fast", "11:22:33:00:00:01", "[WPA3-SAE][ESS]", -55, 5745)));
    }

    @After
    public void stop() {
        SmartWifiScanManager.INSTANCE.stopScan();
        WifiScanManager.getInstance().stopScan();
    }

    private void setScanResults(List<ScanResult> results) {
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(results);
    }

    /**
     * Starts one scan, requires startScan to accept it, waits for the first answer and returns
     * that list.
     */
    private List<WifiScanBean> scan(int type) {
        List<List<WifiScanBean>> heard = new ArrayList<>();
        assertTrue(WifiScanManager.getInstance().startScan(app, type, heard::add));
        Heard.until(() -> !heard.isEmpty());
        return heard.get(0);
    }

    /**
     * Sorted set of ssid/band strings, so bean order does not matter and duplicates collapse.
     */
    private static Set<String> ssids(List<WifiScanBean> beans) {
        Set<String> names = new TreeSet<>();
        for (WifiScanBean bean : beans) {
            names.add(bean.getSsid() + "/" + bean.getWifiFrequencyType());
        }
        return names;
    }

    @Test
    public void scanTypesSplitTheHostsResultsByBand() {
        // Type 1 keeps 2.4 GHz-only networks, 2 keeps 5 GHz-only ones, 3 keeps dual-band ones, 4
        // is 1 and 3 together, and 5 keeps all; the band value in each entry is 1, 2 or 3 in the
        // same sense.
        assertEquals(Set.of("iot/1"), ssids(scan(1)));
        assertEquals(Set.of("fast/2"), ssids(scan(2)));
        assertEquals(Set.of("home/3"), ssids(scan(3)));
        assertEquals(Set.of("iot/1", "home/3"), ssids(scan(4)));
        assertEquals(Set.of("iot/1", "fast/2", "home/3"), ssids(scan(5)));
        // After the scans the cache holds four entries, the same count as the host results.
        assertEquals(4, WifiScanManager.getInstance().getScanCache().size());
    }

    @Test
    public void scanIsReportedToTheLogPlugin() {
        // The log upload is answered so its request can be read back; scanNum in the first event
        // is 4, one per host result.
        rule.cloud.answer("m.hades.app.real.time.log", true);
        scan(5);
        Heard.until(() -> rule.cloud.last("m.hades.app.real.time.log") != null);
        String data = JSON.parseObject(rule.cloud.last("m.hades.app.real.time.log").postData).getString("data");
        assertEquals("thing_zr7g5575444u073vkidxae4qg6r8s1bi", JSON.parseArray(data).getJSONObject(0).getString("event"));
        assertEquals(4, JSON.parseArray(data).getJSONObject(0).getJSONObject("attributes").getIntValue("scanNum"));
    }

    @Test
    public void timeoutAnswersAnEmptyListOnce() {
        // With no host results only the 16-second timeout can answer, and it must answer with
        // exactly one empty list.
        setScanResults(new ArrayList<>());
        List<List<WifiScanBean>> heard = new ArrayList<>();
        assertTrue(WifiScanManager.getInstance().startScan(app, 1, heard::add));
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        assertEquals(List.of(List.of()), heard);

        // The timed-out scan's receiver is gone: a late scan broadcast reaches no caller.
        app.sendBroadcast(new android.content.Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Gives the late broadcast time to be handled before checking that nothing more arrived.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, heard.size());
    }

    @Test
    public void overlappingScansAnswerOnce() {
        List<List<WifiScanBean>> first = new ArrayList<>();
        List<List<WifiScanBean>> second = new ArrayList<>();
        // A second start while the first is pending means only the second callback is answered,
        // once, even after 20 more seconds.
        WifiScanManager.getInstance().startScan(app, 1, first::add);
        WifiScanManager.getInstance().startScan(app, 1, second::add);
        Heard.until(() -> !second.isEmpty());
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(1, second.size());
        assertTrue(first.isEmpty());
    }

    /**
     * Keeps every success list in order and the last error code.
     */
    static class Kept implements IThingDataCallback<List<WifiScanBean>> {
        final List<List<WifiScanBean>> results = new ArrayList<>();
        String error;

        @Override
        public void onSuccess(List<WifiScanBean> result) {
            results.add(result);
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            error = errorCode;
        }
    }

    @Test
    public void helperReusesAScanWithinThirtySeconds() {
        Kept kept = new Kept();
        // The first call scans; after the host results are emptied, the second call still gets the
        // very same list object, so it was served without a fresh scan.
        WifiScanHelper.getInstance().startScanWithType(app, 5, false, kept);
        Heard.until(() -> kept.results.size() == 1);
        setScanResults(new ArrayList<>());
        WifiScanHelper.getInstance().startScanWithType(app, 5, kept);
        assertEquals(2, kept.results.size());
        assertSame(kept.results.get(0), kept.results.get(1));
    }

    @Test
    public void helperWithoutPermissionAnswersError() {
        // Without fine location the helper reports ERROR_CODE_NO_PERMISSION, and
        // SmartWifiScanManager.startScan returns -5 instead of 0.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Kept kept = new Kept();
        WifiScanHelper.getInstance().startScan(app, kept);
        assertEquals(WifiScanHelper.ERROR_CODE_NO_PERMISSION, kept.error);
        assertEquals(-5, SmartWifiScanManager.INSTANCE.startScan(app, true));
    }

    @Test
    public void smartManagerCycleReachesListenersAndAnswersBands() {
        Kept kept = new Kept();
        SmartWifiScanManager manager = SmartWifiScanManager.INSTANCE;
        // Clears the cache so the first result comes from this scan of the host results.
        manager.clearWifiCache();
        manager.addWifiScanListener(kept);
        try {
            assertEquals(0, manager.startScan(app, true));
            // Waiting for two results shows the cycle repeats rather than answering once.
            Heard.until(() -> kept.results.size() >= 2);
            assertEquals(Set.of("iot/1", "fast/2", "home/3"), ssids(kept.results.get(0)));
            // determineWifiType matches a named network against a band code: home passes for 1
            // because it is on both bands, fast only for 2, and iot not for 3.
            assertTrue(manager.determineWifiType(app, "home", 1));
            assertTrue(manager.determineWifiType(app, "fast", 2));
            assertFalse(manager.determineWifiType(app, "fast", 1));
            assertFalse(manager.determineWifiType(app, "iot", 3));
            // Band edges: 2412 counts as 2.4 GHz and 5180 as 5 GHz, while 4900 does not count as 5
            // GHz.
            assertTrue(SmartWifiScanManager.is24GHz(2412));
            assertTrue(SmartWifiScanManager.is5G(5180));
            assertFalse(SmartWifiScanManager.is5G(4900));
        } finally {
            // Removes the listener even on failure, so cycles in later tests do not reach it.
            manager.removeWifiScanListener(kept);
        }
    }

    @Test
    public void stoppedCycleIsNotAdvancedByStaleMessages() throws InterruptedException {
        Kept kept = new Kept();
        SmartWifiScanManager manager = SmartWifiScanManager.INSTANCE;
        manager.addWifiScanListener(kept);
        try {
            manager.startScan(app, true);
            Heard.until(() -> kept.results.size() >= 2);
            // After stopScan, messages already queued must not advance the cycle, so the result
            // count stays where it is.
            manager.stopScan();
            int heard = kept.results.size();
            // Twenty rounds of 10 looper-seconds, each followed by a short real sleep that gives
            // work off the main thread time to post back.
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
                Thread.sleep(10);
            }
            assertEquals(heard, kept.results.size());
        } finally {
            manager.removeWifiScanListener(kept);
        }
    }

    @Test
    public void cachedBeanKeepsItsWifiType() {
        // Round trip through fastjson; the wifi type set in the constructor must survive and read
        // back through isWifiType.
        WifiScanBean bean = new WifiScanBean(1, 1, "home", "aa:bb:cc:00:00:01", -40, "[WPA2]");
        WifiScanBean reloaded = JSON.parseObject(JSON.toJSONString(bean), WifiScanBean.class);
        assertNotNull(reloaded);
        assertEquals(1, reloaded.isWifiType());
    }

    @Test
    public void listenerRemovingItselfLeavesTheCycleRunning() {
        SmartWifiScanManager manager = SmartWifiScanManager.INSTANCE;
        Kept kept = new Kept();
        // A listener that removes itself inside its first callback; the cycle must keep running
        // for the other listener, and this one hears exactly once.
        Kept once = new Kept() {
            @Override
            public void onSuccess(List<WifiScanBean> result) {
                super.onSuccess(result);
                manager.removeWifiScanListener(this);
            }
        };
        manager.clearWifiCache();
        manager.addWifiScanListener(kept);
        manager.addWifiScanListener(once);
        try {
            assertEquals(0, manager.startScan(app, true));
            Heard.until(() -> kept.results.size() >= 2);
            assertEquals(1, once.results.size());
        } finally {
            manager.removeWifiScanListener(kept);
            manager.removeWifiScanListener(once);
        }
    }
}
