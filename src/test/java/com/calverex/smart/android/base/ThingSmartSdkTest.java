/*
 * Checks ThingSmartSdk.init. The first call registers ThingRegionsPlugin as the regions service,
 * turns on neutral-domain switching and keeps the application for the base SDK and the network
 * layer. A second call leaves the registered plugin instance in place.
 */
package com.calverex.smart.android.base;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.regions.IThingRegionsPlugin;
import com.calverex.sdk.regions.ThingRegionsPlugin;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.sdk.ThingBaseSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThingSmartSdkTest {

    @Test
    public void initRegistersAndInitsComponents() {
        Application app = RuntimeEnvironment.getApplication();
        ThingSmartSdk.init(app);

        IThingRegionsPlugin regions = PluginManager.service(IThingRegionsPlugin.class);
        assertTrue(regions instanceof ThingRegionsPlugin);
        assertTrue(ThingSmartNetWork.isNeutralDomainSwitch());
        // An interface nobody registered comes back from PluginManager as null.
        assertNull(PluginManager.service(Runnable.class));

        // Calling init again must not replace the plugin registered by the first call.
        ThingSmartSdk.init(app);
        assertSame(regions, PluginManager.service(IThingRegionsPlugin.class));
        assertSame(app, ThingBaseSdk.getApplication());
        assertSame(app, ThingSmartNetWork.getAppContext());
    }
}
