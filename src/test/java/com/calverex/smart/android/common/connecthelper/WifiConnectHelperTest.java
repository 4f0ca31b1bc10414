/*
 * Drives WifiConnectHelper.startConnectWifi over Robolectric's connectivity service and records
 * what reaches the INetWorkCallback. A granted network reaches onAvailable and is bound to the
 * process, while an ungranted request reports unavailable between 14 and 16 seconds. A network
 * absent from scan results fails at once without leaving a timeout for the next attempt, and a
 * context without a connectivity service fails without registering a callback. The helper is a
 * shared singleton, so start and clean both call cleanWifiConnect, and clean also runs the main
 * looper 20 seconds to flush pending timers.
 */
package com.calverex.smart.android.common.connecthelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.Network;

import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.callback.INetWorkCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectHelperTest {

    private Application app;
    private final WifiConnectHelper helper = WifiConnectHelper.getInstance();

    /**
     * Records each callback in order, the Network for onAvailable and the string unavailable
     * otherwise, so tests compare whole sequences.
     */
    static class Outcome implements INetWorkCallback {
        final List<Object> heard = new ArrayList<>();

        @Override
        public void onAvailable(Network network) {
            heard.add(network);
        }

        @Override
        public void onUnavailable() {
            heard.add("unavailable");
        }
    }

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        ThingSmartSdk.init(app);
        helper.cleanWifiConnect();
    }

    @After
    public void clean() {
        helper.cleanWifiConnect();
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
    }

    private ConnectivityManager connectivity() {
        return (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Test
    public void grantedNetworkReachesOnAvailable() {
        Outcome outcome = new Outcome();
        helper.startConnectWifi(app, "\"home\"", null, false, outcome);
        Network network = ShadowNetwork.newInstance(7);
        // Delivers the network to every registered callback, as the platform would when it grants
        // the request.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity()).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        assertEquals(List.of(network), outcome.heard);
        // The granted network is bound to the process, not only reported.
        assertSame(network, connectivity().getBoundNetworkForProcess());
        // Running past the timeout shows the granted request does not later report unavailable as
        // well.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(1, outcome.heard.size());
    }

    @Test
    public void ungrantedNetworkTimesOut() {
        Outcome outcome = new Outcome();
        helper.startConnectWifi(app, "home", null, false, outcome);
        // Nothing is heard at 14 seconds; by 16 the timeout has reported unavailable exactly once.
        ShadowLooper.idleMainLooper(14, TimeUnit.SECONDS);
        assertEquals(List.of(), outcome.heard);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(List.of("unavailable"), outcome.heard);
    }

    @Test
    public void unscannedNetworkFailsAtOnceWithoutFailingTheNextAttempt() {
        Outcome first = new Outcome();
        // Overload with a password; no scan results were set, so the attempt fails before any
        // waiting.
        helper.startConnectWifi(app, "never-scanned", "secret", first);
        assertEquals(List.of("unavailable"), first.heard);

        // Lets any timer left by the failed attempt fire; the second attempt must then hear
        // nothing for 10 seconds, so no stale timeout lands on it.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        Outcome second = new Outcome();
        helper.startConnectWifi(app, "home", null, false, second);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(List.of(), second.heard);
    }

    @Test
    public void missingSystemServiceEndsInUnavailable() {
        // The application context is this wrapper itself and it answers null for the connectivity
        // service, so the helper cannot reach ConnectivityManager by either route.
        Context noConnectivity = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public Object getSystemService(String name) {
                return Context.CONNECTIVITY_SERVICE.equals(name) ? null : super.getSystemService(name);
            }
        };
        Outcome outcome = new Outcome();
        // The SDK's own default-network callback is there from the start.
        int registered = shadowOf(connectivity()).getNetworkCallbacks().size();
        helper.startConnectWifi(noConnectivity, "home", null, false, outcome);
        assertEquals(List.of("unavailable"), outcome.heard);
        // The callback count on the app's connectivity service is unchanged, so the failed attempt
        // registered nothing.
        assertEquals(registered, shadowOf(connectivity()).getNetworkCallbacks().size());
    }
}
