/*
 * Registers the device activator plug-in under IThingDeviceActivatorPlugin. It has no dependencies
 * and no set-up. It hands out a factory for gateway sub-device activators and makes token checks.
 * A TokenCheck polls the cloud every two seconds on its own single-thread scheduler for the
 * devices activated under its token, from startSearch until stopSearch or onDestroy, with no
 * timeout.
 */
package com.calverex.sdk.config;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.home.sdk.api.IThingDeviceActivator;
import com.calverex.smart.interior.api.IThingDeviceActivatorPlugin;
import com.calverex.smart.interior.config.ICheckDevAcitveStatusByToken;
import com.calverex.smart.interior.config.ICheckDevActiveStatusByTokenListener;
import com.calverex.smart.interior.device.bean.GwDevResp;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The device activator plug-in. Its token check asks the cloud every two seconds for the devices
 * activated under a pairing token, and tells its listener of those found and of the first one online.
 * Its activator instance makes the gateway sub-device activators (GwSubDevActivator).
 */
@ThingComponentsService(IThingDeviceActivatorPlugin.class)
public class ThingDeviceActivatorPlugin extends AbstractComponentService implements IThingDeviceActivatorPlugin {
    static final String API_TOKEN_DEVICES = "thing.m.device.activator.token.list";
    private static final String TAG = "ThingDeviceActivatorPlugin";

    /**
     * Declares no dependsOn, so PluginManager may init this plug-in in any order.
     */
    @Override
    public void dependencies() {
    }

    @Override
    public void init(Application application) {
    }

    @Override
    public IThingDeviceActivator getActivatorInstance() {
        // The method reference makes the returned activator build a new GwSubDevActivator from
        // each builder it is given.
        return GwSubDevActivator::new;
    }

    @Override
    public ICheckDevAcitveStatusByToken newCheckDevAcitveStatusByToken(Application application, String token,
            ICheckDevActiveStatusByTokenListener listener) {
        // The application argument is not used; the check needs only the token and the listener.
        return new TokenCheck(token, listener);
    }

    static final class TokenCheck implements ICheckDevAcitveStatusByToken {
        private final String token;
        private final ICheckDevActiveStatusByTokenListener listener;
        private volatile ScheduledExecutorService timer;

        TokenCheck(String token, ICheckDevActiveStatusByTokenListener listener) {
            this.token = token;
            this.listener = listener;
        }

        @Override
        public void activeMatterDev(boolean matter) {
            // The same cloud query serves Matter devices.
        }

        @Override
        public synchronized void startSearch() {
            // A second startSearch while one is running keeps the existing scheduler.
            if (timer == null) {
                timer = Executors.newSingleThreadScheduledExecutor();
                timer.scheduleWithFixedDelay(this::poll, 0, 2, TimeUnit.SECONDS);
            }
        }

        private void poll() {
            ApiParams params = new ApiParams(API_TOKEN_DEVICES, "1.0");
            params.setSessionRequire(true);
            params.putPostData("token", token);
            new Business().asyncArrayList(params, GwDevResp.class, new Business.ResultListener<ArrayList<GwDevResp>>() {
                @Override
                public void onFailure(BusinessResponse response, ArrayList<GwDevResp> result, String apiName) {
                    L.w(TAG, "token check failed: " + response.getErrorMsg());
                }

                @Override
                public void onSuccess(BusinessResponse response, ArrayList<GwDevResp> result, String apiName) {
                    // Answers that arrive after stopSearch, and empty or null lists, are ignored.
                    if (timer == null || result == null || result.isEmpty()) {
                        return;
                    }
                    listener.onFind(result);
                    // Every non-empty answer repeats both calls, so the listener hears the same
                    // devices on each poll until the search stops. The first device in the list is
                    // reported as the one online.
                    listener.onDevOnline(result.get(0));
                }
            });
        }

        @Override
        public synchronized void stopSearch() {
            if (timer != null) {
                // shutdownNow cancels the next poll; a reply still in flight is dropped by the
                // timer check in onSuccess.
                timer.shutdownNow();
                timer = null;
            }
        }

        @Override
        public void onDestroy() {
            stopSearch();
        }
    }
}
