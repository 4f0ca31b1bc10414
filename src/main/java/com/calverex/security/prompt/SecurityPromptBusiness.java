/*
 * Requests the security prompt messages from the server, sending the SDK core version without
 * requiring a session, and delivers the parsed SecurityPromptBean asynchronously to the listener.
 */
package com.calverex.security.prompt;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.android.network.ThingSmartNetWork;

public class SecurityPromptBusiness extends Business {

    public void getPromptMessage(ResultListener<SecurityPromptBean> listener) {
        ThingApiParams apiParams = new ApiParams("m.life.solution.sdk.validate", "1.0");
        apiParams.putPostData("sdkVersion", ThingSmartNetWork.mDeviceCoreVersion);
        apiParams.setSessionRequire(false);
        asyncRequest(apiParams, SecurityPromptBean.class, listener);
    }
}
