/*
 * Hears an activation: the added DeviceBean on success, an error code and message, or an
 * intermediate step with its data.
 */
package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.DeviceBean;

public interface IThingSmartActivatorListener {
    void onActiveSuccess(DeviceBean devResp);

    void onError(String errorCode, String errorMsg);

    void onStep(String step, Object data);
}
