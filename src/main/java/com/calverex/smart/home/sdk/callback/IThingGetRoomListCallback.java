package com.calverex.smart.home.sdk.callback;

import com.calverex.smart.home.sdk.bean.RoomBean;

import java.util.List;

/**
 * Hears a home's rooms, or an error code and message.
 */
public interface IThingGetRoomListCallback {
    void onSuccess(List<RoomBean> roomBeans);

    /**
     * Error codes are Strings, so match them with equals, not ==.
     */
    void onError(String errorCode, String errorMsg);
}
