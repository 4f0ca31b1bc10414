package com.calverex.smart.home.sdk.callback;

import com.calverex.smart.home.sdk.bean.RoomBean;

/**
 * Hears a room, or an error code and message.
 */
public interface IThingRoomResultCallback {
    void onSuccess(RoomBean roomBean);

    /**
     * Error codes are Strings, so match them with equals, not ==.
     */
    void onError(String errorCode, String errorMsg);
}
