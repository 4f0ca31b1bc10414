package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.api.IThingMatterMultipleFabricDevice.SetupCodePayload;

/**
 * Hears the multi-admin flow: the device's Wi-Fi network, then the setup codes, or an error.
 */
public interface IThingMultipleFabricCallback {
    /**
     * Heard before onSuccess, with the name of the device's Wi-Fi network.
     */
    void onNetworkInfo(String ssid);

    void onSuccess(SetupCodePayload payload);

    void onError(String errorCode, String errorMessage);
}
