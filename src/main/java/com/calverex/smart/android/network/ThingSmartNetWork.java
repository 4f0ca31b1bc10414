package com.calverex.smart.android.network;

import android.content.Context;

/**
 * The network layer's settings, set at the SDK's start.
 */
public final class ThingSmartNetWork {

    public static volatile Context mAppContext;

    private static volatile boolean neutralDomainSwitch;

    private ThingSmartNetWork() {
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public static void setNeutralDomainSwitch(boolean on) {
        neutralDomainSwitch = on;
    }

    public static boolean isNeutralDomainSwitch() {
        return neutralDomainSwitch;
    }
}
