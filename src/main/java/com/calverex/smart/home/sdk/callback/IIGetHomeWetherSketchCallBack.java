package com.calverex.smart.home.sdk.callback;

import com.calverex.smart.home.sdk.bean.WeatherBean;

/**
 * Hears the weather at a home, or an error code and message.
 */
public interface IIGetHomeWetherSketchCallBack {
    void onSuccess(WeatherBean weatherBean);

    /**
     * This one is named onFailure, while most home callbacks use onError.
     */
    void onFailure(String errorCode, String errorMsg);
}
