package com.calverex.sdk.home;

import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.home.sdk.bean.HomeBean;

public class HomeInfoLoader extends HomeParseTask {
    public HomeInfoLoader(long homeId) {
        super(homeId);
    }

    // Runs the loading tasks synchronously, then reads the result from the relation cache.
    public HomeBean loadHomeBean() {
        try {
            // The three tasks run in this order on the calling thread, and the cache is read only
            // after all have finished.
            homeInfoTask().run();
            deviceInfoTask().run();
            relationTask().run();

            return ThingHomeRelationCacheManager.getInstance().getHomeBean(homeId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
