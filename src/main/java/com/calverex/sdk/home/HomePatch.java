/*
 * Exposes the business properties of one fixed home's devices. Synchronous reads come from the
 * shared HomePatchCacheManager, keyed by this home id, while the callback-based list fetch is
 * handed to a DeviceBizPropLoader created per instance. onDestroy shuts down the loader and then
 * empties this home's cache.
 */
package com.calverex.sdk.home;

import com.calverex.smart.home.sdk.api.IThingHomePatch;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.ThingBaseSdk;

import java.util.List;

public class HomePatch implements IThingHomePatch {

    public static final String TAG = "ThingHomePatch";
    public final long homeId;

    public DeviceBizPropLoader loader;

    public HomePatch(long homeId) {
        this.homeId = homeId;
        // A home id of 0 is rejected with a RuntimeException, so no instance is ever built for it.
        if (homeId == 0) {
            throw new RuntimeException("homeId can't be 0");
        }

        loader = new DeviceBizPropLoader(ThingBaseSdk.getApplication());
    }

    @Override
    public void clear() {

        HomePatchCacheManager.getInstance().clear(homeId);
    }

    @Override
    public DeviceBizPropBean getDeviceBizProp(String devId) {
        return HomePatchCacheManager.getInstance().getDeviceBizPropBean(homeId, devId);
    }

    @Override
    public void getDeviceBizPropList(IThingResultCallback<List<DeviceBizPropBean>> callback) {
        loader.getDeviceBizPropList(homeId, callback);
    }

    @Override
    public void onDestroy() {
        loader.onDestroy();
        clear();
    }

    /**
     * Returns only what is cached right now, without loading; the callback overload goes through
     * the loader instead.
     */
    @Override
    public List<DeviceBizPropBean> getDeviceBizPropList() {
        return HomePatchCacheManager.getInstance().getDeviceBizPropBeanList(homeId);
    }
}
