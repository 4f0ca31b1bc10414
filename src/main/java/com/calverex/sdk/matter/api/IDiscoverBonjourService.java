/*
 * Offers two discovery paths: a DNS-SD search with a timeout that reports through
 * IMatterNsdDiscoverListener, and a BLE connection by discriminator that reports through
 * IDiscoveryServiceListener.
 */
package com.calverex.sdk.matter.api;

import com.calverex.smart.sdk.api.IDiscoveryServiceListener;

/**
 * Finds commissionable Matter devices over DNS-SD or BLE.
 */
public interface IDiscoverBonjourService {
    void startDiscoveryServicesByNsd(long timeOut, IMatterNsdDiscoverListener listener);

    void connectDeviceByBle(int discriminator, boolean shortDiscriminator, long timeout,
            IDiscoveryServiceListener iDiscoveryServiceListener);
}
