package com.calverex.sdk.matter.api;

import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * Hears the end of a device's cloud activation.
 */
public interface IMatterActivatorListener {
    /**
     * Gets the device bean after the cloud has activated it.
     */
    void onActivatorSuccess(DeviceBean deviceBean);

    void onError(String errorCode, String errorMessage);
}
