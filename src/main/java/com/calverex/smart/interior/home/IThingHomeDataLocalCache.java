/*
 * Contract for a local cache of home data. It reads cached home lists and hidden device or group
 * entries per home, saves a device response with its product into a home's cache, and clears the
 * cache. The two deprecated product lookups deliver results through a callback rather than a
 * return value.
 */
package com.calverex.smart.interior.home;

import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;

import java.util.ArrayList;
import java.util.List;

public interface IThingHomeDataLocalCache {
    void clearHomeCache();

    ArrayList<DeviceAndGroupInHomeBean> getHidedDeviceGroupListCache(Long homeId);

    List<HomeBean> getHomeListLocalCache();

    @Deprecated
    void getProductRefList(ArrayList<String> productIds, long homeId, IThingDataCallback<ArrayList<ProductRefBean>> callback);

    @Deprecated
    void getStandardProductConfigList(long homeId, IThingDataCallback<ArrayList<ProductStandardConfig>> callback);

    /**
     * Returns a boxed Boolean, so the type allows null as well as true or false.
     */
    Boolean isHidedDeviceGroupByCache(Long homeId, String id);

    void saveHomeDevToLocalCache(long homeId, DeviceRespBean deviceRespBean, ProductBean productBean);
}
