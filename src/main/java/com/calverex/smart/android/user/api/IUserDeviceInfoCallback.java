/*
 * Callback that delivers a list of raw maps, or an error code and message.
 */
package com.calverex.smart.android.user.api;

import java.util.ArrayList;
import java.util.Map;

public interface IUserDeviceInfoCallback {

    void onSuccess(ArrayList<Map> valueList);

    void onError(String errorCode, String errorMessage);

}
