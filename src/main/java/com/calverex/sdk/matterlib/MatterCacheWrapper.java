/*
 * Remembers which discovery type a failed Matter commissioning attempt used, keyed by
 * vendorId_productId_discriminator, and turns it into a delay for the next attempt. The caller
 * sets the pending device first, calls recordCommissionFail if that attempt fails, and later asks
 * getDelayTime. All state lives in the one instance from getInstance.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.ConnectResult;

import java.util.HashMap;

public class MatterCacheWrapper {

    public String matterId;

    public ConnectResult.DiscoveryType discoveryType = ConnectResult.DiscoveryType.BLE;

    public static final String logTag = "ThingMatterCacheWrapper";

    public static final long defaultDelayMillis = 10000;

    public static MatterCacheWrapper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static class InstanceHolder {
        public static final MatterCacheWrapper INSTANCE = new MatterCacheWrapper();
    }

    public final HashMap<String, ConnectResult.DiscoveryType> discoveryTypeCache = new HashMap<>();


    public void reset() {
        matterId = null;
        discoveryType = ConnectResult.DiscoveryType.BLE;
    }

    public void recordCommissionFail() {
        L.i(logTag, "recordCommissionFail: matterId : " + matterId + ", discoveryType = " + discoveryType);
        // With no pending device nothing is stored and reset is skipped.
        if(TextUtils.isEmpty(matterId)) {
            return;
        }
        // key: matter id, value : type
        discoveryTypeCache.put(matterId, discoveryType);
        reset();
    }

    /**
     * Example: after setPendingDevice(1, 2, 3, BLE) and recordCommissionFail, key "1_2_3" maps to
     * BLE, so BLE gives 10000 and any other type gives 0. With no entry, BLE gives 10000 and other
     * types give 0. A null type gives 0.
     */
    public long getDelayTime(int vendorId, int productId, int discriminator, ConnectResult.DiscoveryType discoveryType) {
        String finalMatterId = vendorId + "_" + productId + "_" + discriminator;
        if(discoveryType == null) {
            return 0;
        }

        ConnectResult.DiscoveryType cacheType = discoveryTypeCache.get(finalMatterId);
        L.i(logTag, "getDelayTime: cacheType = " + cacheType + ", discoveryType = " + discoveryType);
        if(cacheType == null && discoveryType == ConnectResult.DiscoveryType.BLE) {
            return defaultDelayMillis;
        }

        if(discoveryType == cacheType) {
            return defaultDelayMillis;
        }

        return 0;
    }

    public void setPendingDevice(int vendorId, int productId, int discriminator, ConnectResult.DiscoveryType discoveryType) {
        matterId = vendorId + "_" + productId + "_" + discriminator;
        this.discoveryType = discoveryType;
    }
}
