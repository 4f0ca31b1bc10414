package com.calverex.sdk.matter.api;

import com.calverex.smart.sdk.api.IDiscoveryServiceListener;

public interface IDiscoverBonjourService {
    void startDiscoveryServicesByNsd(long timeOut, IMatterNsdDiscoverListener listener);

    void connectDeviceByBle(int discriminator, boolean shortDiscriminator, long timeout, IDiscoveryServiceListener iDiscoveryServiceListener);
}
