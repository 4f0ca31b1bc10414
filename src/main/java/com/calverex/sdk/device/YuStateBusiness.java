/*
 * Sends a session-bound call to thing.m.device.yu.state.save, version 1.0, posting devId and
 * state; asyncRequestBoolean reads the cloud's answer as a Boolean for the listener.
 */
package com.calverex.sdk.device;

import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;

/**
 * Saves a device's Yu state on the cloud.
 */
public class YuStateBusiness extends Business {

    public static final String API_SAVE_YU_STATE = "thing.m.device.yu.state.save";

    public void saveYuState(String devId, int state, ResultListener<Boolean> listener) {
        ThingApiParams params = new ThingApiParams(API_SAVE_YU_STATE, "1.0");
        params.setSessionRequire(true);
        params.putPostData("devId", devId);
        params.putPostData("state", state);
        asyncRequestBoolean(params, listener);
    }
}
