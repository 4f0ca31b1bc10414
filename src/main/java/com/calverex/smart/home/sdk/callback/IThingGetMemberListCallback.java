package com.calverex.smart.home.sdk.callback;

import com.calverex.smart.home.sdk.bean.MemberBean;

import java.util.List;

/**
 * Hears a home's members, or an error code and message.
 */
public interface IThingGetMemberListCallback {
    void onSuccess(List<MemberBean> memberBeans);

    /**
     * Error codes are Strings, so match them with equals, not ==.
     */
    void onError(String errorCode, String errorMsg);
}
