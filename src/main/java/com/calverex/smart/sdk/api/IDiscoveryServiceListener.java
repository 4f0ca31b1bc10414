package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.DiscoveryResult;

public interface IDiscoveryServiceListener {
    void onError(String code, String message);

    void onServiceConnected(DiscoveryResult.BleDiscoveryResult bleDiscoveryResult);
}
