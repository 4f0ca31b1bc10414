/*
 * Implements IThingHomeDataLocalCache by forwarding each call to another cache. Hidden device and
 * group queries go to the HideDeviceListCache singleton, the home list and clearing go to
 * HomeDataLocalCache, and product and device calls go to a DeviceBizPropLoader built once in the
 * constructor from the SDK's application. The class holds no cache state of its own besides that
 * loader.
 */
package com.calverex.sdk.home;

import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.home.IThingHomeDataLocalCache;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭数据本地缓存实现类
 */
public class HomeDataLocalCache2 implements IThingHomeDataLocalCache {

    public final DeviceBizPropLoader productCache;

    public static volatile HomeDataLocalCache2 instance;

    public HomeDataLocalCache2() {
        productCache = new DeviceBizPropLoader(ThingBaseSdk.getApplication());
    }

    public static HomeDataLocalCache2 getInstance() {
        if (instance == null) {
            synchronized (HomeDataLocalCache2.class) {
                if (instance == null) {
                    instance = new HomeDataLocalCache2();
                }
            }
        }
        return instance;
    }

    @Override
    public void clearHomeCache() {
        HomeDataLocalCache.getInstance().clearHomes();
    }

    @Override
    public ArrayList<DeviceAndGroupInHomeBean> getHidedDeviceGroupListCache(Long homeId) {
        // Reading may load and cache the stored list for this home as a side effect.
        List<DeviceAndGroupInHomeBean> hideDevList = HideDeviceListCache.getInstance().getHomeHideDevList(homeId);
        if (hideDevList != null) {
            // Returns a new list so callers can add or remove items without changing the cached
            // list; the beans themselves are shared.
            return new ArrayList<>(hideDevList);
        }
        return null;
    }

    @Override
    public synchronized List<HomeBean> getHomeListLocalCache() {
        List<HomeResponseBean> oriHomeList = HomeDataLocalCache.getInstance().getHomeList();
        // Both a null and an empty source list give null, not an empty list.
        if (oriHomeList != null && oriHomeList.size() > 0) {
            return HomeBeanConverter.toHomeBeans(oriHomeList);
        }
        return null;
    }

    @Override
    @Deprecated
    public void getProductRefList(final ArrayList<String> productIds, long homeId, IThingDataCallback<ArrayList<ProductRefBean>> iThingDataCallback) {
        productCache.getProductRefList(productIds, homeId, iThingDataCallback);
    }

    @Override
    @Deprecated
    public void getStandardProductConfigList(final long homeId, IThingDataCallback<ArrayList<ProductStandardConfig>> iThingDataCallback) {
        productCache.getStandardProductConfigList(homeId, iThingDataCallback);
    }

    @Override
    public Boolean isHidedDeviceGroupByCache(Long homeId, String groupId) {
        // Yields false, never null, when the home has no hidden entries or the lookup fails.
        return HideDeviceListCache.getInstance().isHidedDeviceGroup(homeId, groupId);
    }

    @Override
    public void saveHomeDevToLocalCache(long homeId, DeviceRespBean deviceRespBean, ProductBean productBean) {
        productCache.updateDeviceAndProductCache(homeId, deviceRespBean, productBean);
    }

    public void saveHomeCacheEntry(long homeId, String bizId) {
        // Forwards the home id and bizId to the loader's removeDeviceCache; nothing is written
        // here.
        productCache.removeDeviceCache(homeId, bizId);
    }

}
