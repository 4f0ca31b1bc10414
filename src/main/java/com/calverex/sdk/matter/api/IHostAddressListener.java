package com.calverex.sdk.matter.api;

import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;

/**
 * Hears a DNS-SD service resolved to its address and TXT record.
 */
public interface IHostAddressListener {
    /**
     * Called once for each service that resolved to a usable address.
     */
    void hostAddress(MatterDiscoveryInfo info);

    void onFailure(String error, String errorMsg);
}
