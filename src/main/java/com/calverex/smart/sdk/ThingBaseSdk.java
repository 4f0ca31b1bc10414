package com.calverex.smart.sdk;

import android.app.Application;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.config.FunCommonConfig;
import com.calverex.smart.android.user.api.IBaseUser;

import de.greenrobot.event.EventBus;

/**
 * The SDK's application and event bus, as ThingSmartSdk.init set them, and its common settings.
 */
public final class ThingBaseSdk {

    private static final FunCommonConfig FUN_COMMON_CONFIG = new FunCommonConfig();

    private ThingBaseSdk() {
    }

    public static Application getApplication() {
        return ThingSmartSdk.getApplication();
    }

    /**
     * The signed-in user's phone number is from outside the mainland (calling code other than 86).
     */
    public static boolean isForeignAccount() {
        IBaseUser user = PluginManager.service(IBaseUser.class);
        return user != null && user.getSid() != null && !"86".equals(user.phoneCode());
    }

    public static EventBus getEventBus() {
        return ThingSmartSdk.getEventBus();
    }

    public static FunCommonConfig getFunCommonConfig() {
        return FUN_COMMON_CONFIG;
    }
}
