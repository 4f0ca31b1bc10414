package com.calverex.sdk.bluetooth;

import com.calverex.sdk.ble.core.connect.bean.ResetKeyBean;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;

/**
 * Asks the cloud whether a BLE+Wi-Fi device may be reset, and for its reset key.
 */
public class ResetKeyBusiness extends Business {
    static final String API_RESET_KEY = "thing.m.device.reset.key.get";

    /**
     * Posts both values as given, within a logged-in session; the answer is parsed into a
     * ResetKeyBean for the listener.
     */
    public void requestResetKey(String shortChain, String pid, Business.ResultListener<ResetKeyBean> listener) {
        ApiParams params = new ApiParams(API_RESET_KEY, "1.0");
        params.setSessionRequire(true);
        params.putPostData("shortChain", shortChain);
        params.putPostData("pid", pid);
        asyncRequest(params, ResetKeyBean.class, listener);
    }
}
