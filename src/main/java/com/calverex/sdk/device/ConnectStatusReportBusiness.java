package com.calverex.sdk.device;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;

/**
 * Tells the cloud that the app has connected to these devices.
 */
public class ConnectStatusReportBusiness extends Business {

    static final String API_CONNECT_STATUS_REPORT = "thing.m.device.connect.status.report";

    /**
     * devIds: the devices' ids as a JSON array.
     */
    public void reportConnectStatus(String devIds, ResultListener<Boolean> listener) {
        ApiParams params = new ApiParams(API_CONNECT_STATUS_REPORT, "1.0");
        // The report is made for the signed-in user, so the request needs a session.
        params.setSessionRequire(true);
        params.putPostData("devIds", devIds);
        // The listener gets the cloud's boolean answer.
        asyncRequestBoolean(params, listener);
    }
}
