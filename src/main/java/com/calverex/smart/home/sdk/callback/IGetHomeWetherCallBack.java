package com.calverex.smart.home.sdk.callback;

import com.calverex.smart.home.sdk.bean.DashBoardBean;

import java.util.ArrayList;

/**
 * Hears a home's dashboard, or an error code and message.
 */
public interface IGetHomeWetherCallBack {
    void onSuccess(ArrayList<DashBoardBean> dashBoardBeans);

    /**
     * errorCode is a String, so compare it with equals.
     */
    void onFailure(String errorCode, String errorMsg);
}
