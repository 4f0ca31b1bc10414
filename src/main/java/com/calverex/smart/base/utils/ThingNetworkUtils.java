package com.calverex.smart.base.utils;

import com.calverex.smart.android.common.utils.NetworkUtil;
import com.calverex.smart.sdk.ThingBaseSdk;

/**
 * The phone's network state for the SDK's own application.
 */
public final class ThingNetworkUtils {

    private ThingNetworkUtils() {
    }

    public static boolean isAvailable() {
        // Asked again on each call; nothing is cached here.
        return NetworkUtil.networkAvailable(ThingBaseSdk.getApplication());
    }
}
