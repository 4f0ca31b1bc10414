/*
 * Activates gateway sub-devices by polling. start takes a snapshot of the cached sub-device ids
 * into known, then runs poll at once and every two seconds on a private single-thread scheduler,
 * and schedules a timeout. Each poll asks the cloud for the gateway's sub-device list. Each id not
 * yet in known is added to the device cache and passed to onActiveSuccess, so every new device is
 * reported once. stop shuts the scheduler down, which also cancels the pending timeout.
 */
package com.calverex.sdk.config;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.builder.ThingGwSubDevActivatorBuilder;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IThingActivator;
import com.calverex.smart.sdk.api.IThingSmartActivatorListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Waits for sub-devices to join a gateway: asks the cloud every two seconds for the gateway's
 * sub-devices and tells its listener of each one the device cache did not hold under that gateway
 * when it started (the device is cached then). When the timeout passes first, it tells onError.
 */
final class GwSubDevActivator implements IThingActivator {
    static final String API_SUB_DEVICES = "thing.m.device.sub.list";
    private static final String TAG = "GwSubDevActivator";

    private final String gwId;
    private final long timeOut;
    private final IThingSmartActivatorListener listener;
    private final Set<String> known = new HashSet<>();
    private volatile ScheduledExecutorService timer;

    GwSubDevActivator(ThingGwSubDevActivatorBuilder builder) {
        gwId = builder.devId;
        timeOut = builder.timeOut;
        listener = builder.listener;
    }

    @Override
    public synchronized void start() {
        // Calling start again while it runs does nothing.
        if (timer != null) {
            return;
        }
        // Devices already under the gateway count as known, so only devices that join later are
        // reported.
        for (DeviceRespBean sub : PluginManager.service(IThingDevicePlugin.class).getDevListCacheManager().getSubDevRespList(gwId)) {
            known.add(sub.getDevId());
        }
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(this::poll, 0, 2, TimeUnit.SECONDS);
        // Unless stop runs first, this fires after timeOut milliseconds, whether or not devices
        // were found, and posts error 3006 to the main thread.
        timer.schedule(() -> {
            stop();
            MainThreadPoster.post(() -> listener.onError("3006", "time out"));
        }, timeOut, TimeUnit.MILLISECONDS);
    }

    private void poll() {
        ApiParams params = new ApiParams(API_SUB_DEVICES, "1.0");
        params.setSessionRequire(true);
        params.putPostData("gwId", gwId);
        new Business().asyncArrayList(params, DeviceRespBean.class, new Business.ResultListener<ArrayList<DeviceRespBean>>() {
            @Override
            public void onFailure(BusinessResponse response, ArrayList<DeviceRespBean> result, String apiName) {
                L.w(TAG, "sub-device query failed: " + response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, ArrayList<DeviceRespBean> result, String apiName) {
                if (result == null) {
                    return;
                }
                for (DeviceRespBean sub : result) {
                    // Skips everything once stopped, because an answer can arrive after stop.
                    // known.add returns false for an id seen before, so each device is reported
                    // once.
                    if (timer == null || !known.add(sub.getDevId())) {
                        continue;
                    }
                    IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
                    devices.getThingSmartDeviceInstance().addDevList(Collections.singletonList(sub));
                    // The bean is read back from the cache just filled, so the listener gets the
                    // cached device.
                    listener.onActiveSuccess(devices.getDevListCacheManager().getDev(sub.getDevId()));
                }
            }
        });
    }

    @Override
    public synchronized void stop() {
        if (timer != null) {
            // shutdownNow cancels the pending poll and timeout; a request already sent can still
            // answer, and onSuccess then sees timer null.
            timer.shutdownNow();
            timer = null;
        }
    }

    @Override
    public void onDestroy() {
        stop();
    }
}
