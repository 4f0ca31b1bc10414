package com.calverex.sdk.matter.api;

import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;

/**
 * Hears each commissionable Matter device found over DNS-SD.
 */
public interface IMatterNsdDiscoverListener {
    /**
     * Called once for each device found.
     */
    void matterDnsDiscover(MatterDiscoveryInfo matterDiscoveryInfo);

    void onError(String s, String s1);
}
