/*
 * Turns activity start and stop callbacks and default-network callbacks into events on
 * ThingSmartSdk's event bus. start registers one instance for both kinds. The activity callbacks
 * share the started counter, and only its moves between zero and one post a foreground event; the
 * other lifecycle callbacks do nothing.
 */
package com.calverex.smart.android.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;

import com.calverex.smart.android.base.event.NetWorkStatusEventModel;
import com.calverex.smart.android.device.event.ForeGroundStatusModel;

/**
 * Posts the app's state on the SDK's event bus: ForeGroundStatusModel(true) when the app's first
 * started activity starts and (false) when its last one stops, and NetWorkStatusEventModel when the
 * default network becomes available or is lost. Started by ThingSmartSdk.init.
 */
final class AppStatePoster extends ConnectivityManager.NetworkCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * Counts activities started and not yet stopped; only the activity start and stop callbacks
     * change it.
     */
    private int started;

    static void start(Application app) {
        AppStatePoster poster = new AppStatePoster();
        app.registerActivityLifecycleCallbacks(poster);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, only foreground events are posted.
        if (connectivity != null) {
            connectivity.registerDefaultNetworkCallback(poster);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment: when A starts and then B, only A's start posts true. When A stops and
        // then B, the count goes 2→1→0, and only B's stop posts false.
        if (started++ == 0) {
            ThingSmartSdk.getEventBus().post(new ForeGroundStatusModel(true));
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero when a stop arrives without a matching
        // start.
        if (started > 0 && --started == 0) {
            ThingSmartSdk.getEventBus().post(new ForeGroundStatusModel(false));
        }
    }

    @Override
    public void onAvailable(Network network) {
        ThingSmartSdk.getEventBus().post(new NetWorkStatusEventModel(true));
    }

    @Override
    public void onLost(Network network) {
        ThingSmartSdk.getEventBus().post(new NetWorkStatusEventModel(false));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
