package com.calverex.smart.sdk;

import android.app.Application;

import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.config.FunCommonConfig;

import de.greenrobot.event.EventBus;

/**
 * The SDK's application and event bus, as ThingSmartSdk.init set them.
 */
public final class ThingBaseSdk {

    private static final FunCommonConfig FUN_COMMON_CONFIG = new FunCommonConfig();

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
}
