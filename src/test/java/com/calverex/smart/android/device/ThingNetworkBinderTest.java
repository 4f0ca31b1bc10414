/*
 * Checks how ThingNetworkBinder picks a Wi-Fi network and binds to one by its handle. The networks
 * live in Robolectric's ConnectivityManager shadow. The wifi helper registers each network with
 * Wi-Fi transport, internet and validated capabilities and a WifiInfo carrying its frequency. The
 * tests then call findEthernetOr24GhzFrequency directly and drive the init and bindNetwork pair.
 * Each test first clears the shadow, because the manager comes from the shared application context
 * and would otherwise keep networks from an earlier test.
 */
package com.calverex.smart.android.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThingNetworkBinderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * Frequencies are in MHz: 2412 and 2437 fall in the 2.4 GHz band, and 5180 falls in the 5 GHz
     * band.
     */
    private Network wifi(int netId, int frequency) {
        Network network = ShadowNetwork.newInstance(netId);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setFrequency(frequency);
        shadowOf(capabilities).setTransportInfo(info);
        shadowOf(manager).addNetwork(network, null);
        // The capabilities must be set after addNetwork, because they are keyed by a network the
        // shadow already knows.
        shadowOf(manager).setNetworkCapabilities(network, capabilities);
        return network;
    }

    @Test
    public void picksThe24GhzNetworkAndBindsByHandle() {
        shadowOf(manager).clearAllNetworks();
        Network fiveGhz = wifi(11, 5180);
        Network twoGhz = wifi(12, 2412);

        // The 5 GHz network is registered first, yet the 2.4 GHz one is returned, so the choice
        // goes by band and not by order.
        assertEquals(twoGhz, ThingNetworkBinder.findEthernetOr24GhzFrequency(context));

        List<Network> found = new ArrayList<>();
        List<String> heard = new ArrayList<>();
        // init takes a handle-to-Network lookup and a result callback; the lookup here records
        // each Network it resolves so the test can see what bindNetwork asked for.
        ThingNetworkBinder.getInstance().init(handle -> {
            Network network = ThingNetworkBinder.findNetworkByHandle(context, handle);
            found.add(network);
            return network;
        }, new ThingNetworkBinder.NetWorkCallback() {
            @Override
            public void networkPassed(int sessionId) {
                heard.add("passed " + sessionId);
            }

            @Override
            public void networkFailure(int sessionId, int errorCode, String errorMsg) {
                heard.add("failed " + sessionId + " " + errorMsg);
            }
        });
        // Binding goes through the handle lookup whatever the band, so the 5 GHz network is found
        // and session 7 is expected to pass.
        ThingNetworkBinder.getInstance().bindNetwork(fiveGhz.getNetworkHandle(), 7);
        // Handle 99 belongs to no registered network, so session 8 ends in networkFailure with the
        // message checked below.
        ThingNetworkBinder.getInstance().bindNetwork(99L, 8);

        assertEquals(fiveGhz, found.get(0));
        assertEquals(2, heard.size());
        assertEquals("failed 8 Can't provide available network", heard.get(1));
    }

    @Test
    public void skipsAGoneNetworkAndTheBoundOne() {
        shadowOf(manager).clearAllNetworks();
        // Network 20 is added without capabilities, so it carries no Wi-Fi frequency and must be
        // passed over.
        shadowOf(manager).addNetwork(ShadowNetwork.newInstance(20), null);
        // Network 21 is on 2.4 GHz but is already bound to the process, so the chooser skips it
        // and returns network 22 at 2437 MHz.
        manager.bindProcessToNetwork(wifi(21, 2412));
        Network free = wifi(22, 2437);
        assertEquals(free, ThingNetworkBinder.findEthernetOr24GhzFrequency(context));
    }
}
