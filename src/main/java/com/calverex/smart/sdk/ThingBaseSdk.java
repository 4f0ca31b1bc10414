package com.calverex.smart.sdk;

import android.app.Application;

import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.config.FunCommonConfig;

import de.greenrobot.event.EventBus;

/**
 * The SDK's application and event bus, as ThingSmartSdk.init set them, and its common settings.
 */
public final class ThingBaseSdk {

    private static final FunCommonConfig FUN_COMMON_CONFIG = new FunCommonConfig();
    private static volatile String latitude;
    private static volatile String longitude;

    private ThingBaseSdk() {
    }

    public static Application getApplication() {
        return ThingSmartSdk.getApplication();
    }

    public static EventBus getEventBus() {
        return ThingSmartSdk.getEventBus();
    }

    public static FunCommonConfig getFunCommonConfig() {
        return FUN_COMMON_CONFIG;
    }

    /** The app's location, sent with the requests that need it; null until the app sets it. */
    public static void setLatAndLon(String lat, String lon) {
        latitude = lat;
        longitude = lon;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static String getLongitude() {
        return longitude;
    }
}
