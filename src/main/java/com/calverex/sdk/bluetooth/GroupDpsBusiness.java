package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;

/**
 * Tells the cloud a group's data points that a device reported over BLE.
 */
public class GroupDpsBusiness extends Business {
    static final String API_GROUP_DPS_UPDATE = "thing.m.group.dps.update";

    /**
     * Posts groupId and dps exactly as given, within a logged-in session; the listener receives
     * the cloud's boolean answer.
     */
    public void updateGroupDps(long groupId, String dps, Business.ResultListener<Boolean> listener) {
        ApiParams params = new ApiParams(API_GROUP_DPS_UPDATE, "1.0");
        params.setSessionRequire(true);
        params.putPostData("groupId", groupId);
        params.putPostData("dps", dps);
        asyncRequestBoolean(params, listener);
    }
}
