/*
 * Hears Matter activation: the new DeviceBean, a device attestation failure with its devicePtr,
 * error code and detail, or an error. MatterActivatorExtCallback adds commissioning step updates.
 */
package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.DeviceBean;

public interface MatterActivatorCallback {
    void onActivatorSuccess(DeviceBean deviceBean);

    void onDeviceAttestationFailed(long devicePtr, long errorCode, int errorDetail);

    void onError(String errorCode, String errorMessage);
}
