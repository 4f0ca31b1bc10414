/*
 * Holds one mutable online-mode choice, DEFAULT unless set to RESPONSE_ONLINE; setOnlineMode
 * accepts any value without checking.
 */
package com.calverex.smart.android.blemesh.bean;

public class SigMeshConfiguration {

    private OnlineMode onlineMode = OnlineMode.DEFAULT;

    public OnlineMode getOnlineMode() {
        return onlineMode;
    }

    public void setOnlineMode(OnlineMode onlineMode) {
        this.onlineMode = onlineMode;
    }

    public enum OnlineMode{
        DEFAULT,
        RESPONSE_ONLINE
    }
}
