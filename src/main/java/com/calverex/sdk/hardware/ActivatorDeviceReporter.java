/*
 * Sends one pairing report per call to the cloud API, as version 1.0 of the request with a session
 * required, from one shared instance.
 */
package com.calverex.sdk.hardware;

import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;

import java.util.Map;

/**
 * Tells the cloud which device is being paired under a pairing token.
 */
public class ActivatorDeviceReporter extends Business {

    public static final String API_REPORT_DEVICE = "thing.m.device.activator.report";

    private static final ActivatorDeviceReporter INSTANCE = new ActivatorDeviceReporter();

    public static ActivatorDeviceReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Every argument, null ones included, goes into the post data under its own name. asyncRequest
     * is given no result listener, so the caller learns nothing of success or failure.
     */
    public void reportDevice(String token, int deviceType, String uuid, String productId, String mac, String address,
                             Map<String, Object> extendsData) {
        ThingApiParams params = new ThingApiParams(API_REPORT_DEVICE, "1.0");
        params.putPostData("token", token);
        params.putPostData("deviceType", deviceType);
        params.putPostData("uuid", uuid);
        params.putPostData("productId", productId);
        params.putPostData("mac", mac);
        params.putPostData("address", address);
        params.putPostData("extendsData", extendsData);
        params.setSessionRequire(true);
        asyncRequest(params);
    }
}
