/*
 * Callback for a sub-device replacement: trigger success with a status, completion, or error.
 */
package com.calverex.smart.android.device.api;

public interface ISubDeviceReplaceCallback<T> {
    void onTriggerSuccess(T replaceStatus);

    void onCompleteSuccess();

    void onError(String code, String error);
}
