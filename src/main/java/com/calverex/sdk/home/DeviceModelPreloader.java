/*
 * Collects the devices of one cached home whose access type is 2, taking them from both the home's
 * own device list and its shared device list, and asks the device plugin for each one's thing
 * model by product id and product version. The public entry point passes the work to
 * ThingExecutor's single-thread executor, so the caller's thread never does the lookups. The home
 * is read only from the relation cache, so nothing is requested for a home that is not cached yet.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 在单线程中预拉取家庭内设备的 thing model
 */
public class DeviceModelPreloader {

    /**
     * Resolved once when the preloader is created and then used for every model request it makes.
     */
    public IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);

    private void prefetchThingModels(long gid) {

        HomeBean bean = ThingHomeRelationCacheManager.getInstance().getHomeBean(gid);
        // A home that is missing from the relation cache ends the prefetch quietly, with no
        // request sent.
        if (bean == null) {
            return;
        }
        List<DeviceBean> deviceBeanList = bean.getDeviceList();

        ArrayList<DeviceBean> waitRequestBeans = new ArrayList<>();
        // collect devices with access type 2
        for (DeviceBean devBean : deviceBeanList) {
            if (devBean.getAccessType() == 2) {
                waitRequestBeans.add(devBean);
            }
        }

        // Shared devices go into the same pending list, so each qualifying device from either list
        // gets exactly one request in this pass.
        List<DeviceBean> sharedDeviceList = bean.getSharedDeviceList();
        if (!sharedDeviceList.isEmpty()) {
            // collect devices with access type 2
            for (DeviceBean devBean : sharedDeviceList) {
                if (devBean.getAccessType() == 2) {
                    waitRequestBeans.add(devBean);
                }
            }
        }
        for (DeviceBean deviceBean : waitRequestBeans) {
            // The callback is null, so no result or error comes back to this class.
            devicePlugin.getThingSmartDeviceInstance().getThingModelWithProductId(deviceBean.productId, deviceBean.getProductVer(), null);
        }
    }

    public void preloadThingModels(long gid) {
        // The gid is captured by the lambda, so each call queues its own independent prefetch.
        ThingExecutor.getInstance().executeSingleThread(() -> prefetchThingModels(gid));
    }
}
