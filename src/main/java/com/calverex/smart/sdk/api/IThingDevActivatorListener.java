package com.calverex.smart.sdk.api;

import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * Hears an activation: the device activated, or an error.
 */
public interface IThingDevActivatorListener {
    /**
     * Gets the activated device's bean; errors come as a text code and message.
     */
    void onActiveSuccess(DeviceBean devResp);

    void onError(String errorCode, String errorMsg);
}
