package com.calverex.smart.interior.device;

import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ProductBean;

import java.util.Map;

/**
 * The cached devices' data: a device, its data points and a product.
 */
public interface IThingDeviceDataCacheManager {
    /**
     * A device's productId leads to getProductBean; products are keyed by product id.
     */
    DeviceBean getDev(String devId);

    /** The device's cached data points (the live map), null for an unknown device. */
    Map<String, Object> getDps(String devId);

    ProductBean getProductBean(String productId);
}
