package com.calverex.smart.home.sdk.callback;

import com.calverex.smart.home.sdk.bean.MemberBean;

/**
 * Hears a member, or an error code and message.
 */
public interface IThingMemberResultCallback {
    void onSuccess(MemberBean memberBean);

    /**
     * Error codes are Strings, so match them with equals, not ==.
     */
    void onError(String errorCode, String errorMsg);
}
