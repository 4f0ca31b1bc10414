package com.calverex.sdk.hardware;

import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.home.sdk.bean.ConfigProductInfoBean;

/**
 * Cloud requests of device pairing.
 */
public class TaskLock extends Business {

    public static final String API_PRODUCT_INFO = "thing.m.device.activator.product.info";

    /**
     * The product of a device about to be paired, by product id, uuid and MAC address.
     */
    public void requestProductInfo(String productId, String uuid, String mac, ResultListener<ConfigProductInfoBean> listener) {
        ThingApiParams params = new ThingApiParams(API_PRODUCT_INFO, "1.0");
        params.putPostData("productId", productId);
        params.putPostData("uuid", uuid);
        params.putPostData("mac", mac);
        // This needs a logged-in session. The reply is parsed as a ConfigProductInfoBean and
        // passed to the listener.
        params.setSessionRequire(true);
        asyncRequest(params, ConfigProductInfoBean.class, listener);
    }
}
