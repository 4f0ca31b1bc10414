/*
 * Builds a home's detail from local data by running a queue of cache, parse and save steps, then
 * reading the resulting HomeBean from the relation cache and handing it to the callback. The
 * constructor queues the steps, and parseLocalHome runs them and reports success, error and
 * completion.
 */
package com.calverex.sdk.home;

import android.os.SystemClock;

import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.bean.HomeBean;

public class LocalHomeDetailTask extends HomeParseTask {

    public static final String TAG = "AyscnParseNewLocalHomeDetailTask";

    public final HomeCallback<HomeBean> callback;

    public MicroTaskScheduler taskQueue;

    public LocalHomeDetailTask(long homeId, HomeCallback<HomeBean> callback) {
        super(homeId);
        this.callback = callback;

        this.queueDefaultTasks();
    }

    public final void enqueueTask(Runnable task) {

        // The scheduler is created on first use, so taskQueue stays null until a task is queued.
        if (this.taskQueue == null) {
            this.taskQueue = new MicroTaskScheduler();
        }
        this.taskQueue.enqueue(task);
    }

    public final void queueDefaultTasks() {

        enqueueTask(createCacheTask());
        enqueueTask(createParseTask());
        enqueueTask(createSaveTask());
    }

    /**
     * synchronized keeps two calls on one task from running its queue at the same time.
     */
    public synchronized void parseLocalHome() {
        L.i(TAG, "  start ");

        try {
            long start = SystemClock.elapsedRealtime();


            if (this.taskQueue != null) {
                this.taskQueue.start();
            }

            L.i(TAG, "GetHomeDetailFromNewLocal : alltime:" + (SystemClock.elapsedRealtime() - start) + "ms");

            HomeBean homeBean = ThingHomeRelationCacheManager.getInstance().getHomeBean(homeId);
            // An exception thrown by onSuccess itself is caught below and reported through onError
            // as well.
            callback.onSuccess(homeBean);

        } catch (Exception e) {

            callback.onError(e);
        } finally {

            L.i(TAG, "localTask  finish ");
            // onComplete runs after either onSuccess or onError, even when one of them throws.
            callback.onComplete();
        }
    }

}
