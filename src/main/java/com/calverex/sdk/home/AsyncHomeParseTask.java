package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.home.sdk.bean.HomeBean;

/**
 * Parses a home's data into the caches and keeps it in the local store, off the caller's thread,
 * then reports the home read back from the relation cache.
 */
public class AsyncHomeParseTask extends HomeParseTask {

    private final HomeCallback<HomeBean> callback;

    public AsyncHomeParseTask(ThingListDataBean data, boolean secondary, HomeCallback<HomeBean> callback) {
        super(data, secondary);
        this.callback = callback;
    }

    /**
     * Runs the parse step and then the save step on the executor's single thread, then reports to
     * the callback. onError hears any exception from parsing, saving or the lookup. onComplete
     * always comes last.
     */
    public void start() {
        ThingExecutor.getInstance().executeSingleThread(() -> {
            try {
                // Parsing fills the relation cache that is read below, so it must run before the
                // lookup.
                createParseTask().run();
                createSaveTask().run();
                HomeBean homeBean = ThingHomeRelationCacheManager.getInstance().getHomeBean(homeId);
                // A home that is still missing after parsing goes to onError, never to onSuccess
                // as null.
                if (homeBean == null) {
                    throw new IllegalStateException("home " + homeId + " not parsed");
                }
                // If onSuccess itself throws, the catch below also calls onError for the same
                // task.
                callback.onSuccess(homeBean);
            } catch (Exception e) {
                callback.onError(e);
            } finally {
                callback.onComplete();
            }
        });
    }
}
