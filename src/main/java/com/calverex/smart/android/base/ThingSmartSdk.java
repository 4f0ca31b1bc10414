/*
 * Holds the SDK's process-wide state: the Application set by init and a single event bus. init
 * records the application for getApplication and the network layer, starts the COMPONENTS classes
 * through PluginManager, then starts AppStatePoster so app-state events reach EVENT_BUS.
 */
package com.calverex.smart.android.base;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.network.ThingSmartNetWork;

import de.greenrobot.event.EventBus;

/**
 * The SDK's start: {@link #init(Application)} before any other call.
 */
public final class ThingSmartSdk {

    /**
     * Every class annotated with ThingComponentsService in the build, each created once at init.
     */
    private static final String[] COMPONENTS = {
            "com.calverex.sdk.regions.ThingRegionsPlugin",
            "com.calverex.sdk.log.ThingLogPlugin",
            "com.calverex.smart.android.network.quic.ThingQuicPlugin",
            "com.calverex.sdk.mqtt.ThingMqttPlugin",
            "com.calverex.sdk.device.ThingDevicePlugin",
            "com.calverex.sdk.group.ThingGroupPlugin",
            "com.calverex.smart.dp.parser.DeviceDpParserPlugin",
            "com.calverex.smart.standin.SignInStandIn",
            "com.calverex.smart.standin.UserListenerStandIn",
            "com.calverex.sdk.hardware.ThingHardwarePlugin",
            "com.calverex.sdk.home.ThingHomePlugin",
            "com.calverex.sdk.geofence.ThingGeoFencePlugin",
            "com.calverex.sdk.geofence.ThingGeoFenceOperatePlugin",
            "com.calverex.smart.scene.lib.ThingNewScenePlugin",
            "com.calverex.sdk.matter.ThingMatterPlugin",
            "com.calverex.sdk.scenelib.ThingScenePlugin",
            "com.calverex.sdk.ble.ThingBlePlugin",
            "com.calverex.sdk.ble.ThingBlueMeshPlugin",
            "com.calverex.sdk.yu.YuPlugin",
            "com.calverex.sdk.config.ThingDeviceActivatorPlugin",
    };

    /**
     * One bus for the whole SDK, created at class load, so it exists even before init.
     */
    private static final EventBus EVENT_BUS = new EventBus();

    /**
     * Volatile, so a thread other than the one that ran init sees the application. It stays null
     * until init.
     */
    private static volatile Application application;

    private ThingSmartSdk() {
    }

    public static void init(Application app) {
        // Set before the plugins start, so getApplication already returns it while
        // PluginManager.start runs.
        application = app;
        ThingSmartNetWork.mAppContext = app;
        PluginManager.start(app, COMPONENTS);
        AppStatePoster.start(app);
    }

    public static Application getApplication() {
        return application;
    }

    public static EventBus getEventBus() {
        return EVENT_BUS;
    }

    public static boolean isDebug() {
        // Read once into a local. Returns false before init; otherwise it reports whether the
        // manifest marks the app debuggable.
        Application app = application;
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
