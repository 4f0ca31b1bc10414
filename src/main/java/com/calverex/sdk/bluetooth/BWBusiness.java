package com.calverex.sdk.bluetooth;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.sdk.bean.BWAuthData;

import java.util.List;

/**
 * The cloud's answers for beacon Wi-Fi devices: their flash data (key and uuid, by MAC) and the
 * RCS settings.
 */
public class BWBusiness extends Business {
    static final String API_FLASH_DATA = "thing.m.device.bw.flash.get";
    static final String API_RCS = "thing.m.device.bw.rcs.get";

    public void requestFlashData(List<BWAuthData> list, Business.ResultListener<String> listener) {
        ApiParams params = new ApiParams(API_FLASH_DATA, "1.0");
        // Both requests need a logged-in session and ask for version "1.0".
        params.setSessionRequire(true);
        params.putPostData("list", list);
        // The answer comes back as a raw String; the caller parses it.
        asyncRequest(params, String.class, listener);
    }

    public void requestRcs(Business.ResultListener<String> listener) {
        ApiParams params = new ApiParams(API_RCS, "1.0");
        params.setSessionRequire(true);
        asyncRequest(params, String.class, listener);
    }
}
