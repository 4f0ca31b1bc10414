package com.calverex.sdk.matter.activator;

import com.calverex.smart.sdk.bean.ThingMatterDiscovery;

/**
 * Hears each commissionable Matter device found while discovery runs.
 */
public interface IDynamicDiscoveryListener {
    /**
     * Called once for each device found, until stopDiscovery.
     */
    void onFound(ThingMatterDiscovery discovery);

    void onError(String errorCode, String errorMessage);
}
