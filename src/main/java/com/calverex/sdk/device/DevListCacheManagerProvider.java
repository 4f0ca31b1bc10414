package com.calverex.sdk.device;

import com.calverex.smart.interior.device.IThingDevListCacheManager;

/**
 * The device cache, for callers outside the device plug-in.
 */
public final class DevListCacheManagerProvider {

    private DevListCacheManagerProvider() {
    }

    /**
     * Always the single DeviceCacheManager, so these callers share the device plug-in's cache.
     */
    public static IThingDevListCacheManager getDevListCacheManager() {
        return DeviceCacheManager.getInstance();
    }
}
