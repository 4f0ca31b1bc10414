package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.home.sdk.bean.HomeBean;

/**
 * Keeps the stored homes in step: the current home id, and the home list and home data in the
 * local cache and the memory caches.
 */
public final class HomeLocalStore {

    public static final String CURRENT_HOME_KEY = "s_current_home_id";

    private HomeLocalStore() {
    }

    /**
     * Stored as the decimal string of the id; for example, 42 is stored as "42".
     */
    public static void saveCurrentHomeId(long homeId) {
        PreferencesUtil.set(CURRENT_HOME_KEY, String.valueOf(homeId));
    }

    /**
     * The home leaves the list store and both caches before listeners hear of its removal. A
     * listener that reads the stores then no longer finds it.
     */
    public static void removeHome(long homeId) {
        HomeDataLocalCache.getInstance().removeHome(homeId);
        clearHome(homeId);
        HomeEventDispatcher.getInstance().onHomeRemoved(homeId);
    }

    /** Drops the home's detail data from the preferences and the memory cache. */
    public static void clearHome(long homeId) {
        PreferencesUtil.remove(HomeCacheKeys.HOME_DETAIL + homeId);
        // The entry under DeviceBizPropLoader's key is dropped too, so no stored detail outlives
        // the home.
        PreferencesUtil.remove(DeviceBizPropLoader.HOME_DATA_V1_KEY + homeId);
        PreferencesUtil.remove(HomeCacheKeys.HOME_DEV_LIST + homeId);
        PreferencesUtil.remove(HomeCacheKeys.HOME_PRODUCT_LIST + homeId);
        HomeDataCache.getInstance().removeHome(homeId);
    }

    /**
     * Each copy is updated only where it exists. Listeners are told of the change even when
     * neither copy held the home.
     */
    public static void updateHomeName(long homeId, String name) {
        HomeResponseBean stored = HomeDataLocalCache.getInstance().getHome(homeId);
        if (stored != null) {
            stored.setName(name);
            // Written back so that the local cache stores the new name.
            HomeDataLocalCache.getInstance().addOrReplaceHome(stored);
        }
        HomeBean home = HomeDataCache.getInstance().getHome(homeId);
        if (home != null) {
            home.setName(name);
        }
        HomeEventDispatcher.getInstance().onHomeInfoChanged(homeId);
    }
}
