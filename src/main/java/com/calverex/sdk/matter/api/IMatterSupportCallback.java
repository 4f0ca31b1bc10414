/*
 * Receives a bridge's progress: a request to commission a device described by CommissionInfo, a
 * failure with code and text, or completion.
 */
package com.calverex.sdk.matter.api;

import com.calverex.sdk.matter.bean.CommissionInfo;

public interface IMatterSupportCallback {
    String STATE_FAILED = "STATE_FAILED";
    String STATE_NO_SERVICE = "STATE_NO_SERVICE";

    void onRequestAppCommission(CommissionInfo iResultCallback);

    void onFail(String code, String errorStr);

    void onFinish();

}
