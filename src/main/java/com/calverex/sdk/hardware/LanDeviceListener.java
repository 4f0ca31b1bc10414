package com.calverex.sdk.hardware;

import com.calverex.sdk.hardware.bean.HResponse;
import com.calverex.smart.android.hardware.bean.HgwBean;

import java.util.List;

/**
 * Hears the devices that LAN discovery finds and the frames connected devices send.
 */
public interface LanDeviceListener {
    /**
     * Called on a discovery thread, once per packet, always with a one-element list.
     */
    void onFind(List<HgwBean> hgwBeans);

    /**
     * Called on the connection's own thread. Heartbeat frames never arrive here.
     */
    void onDevResponse(HResponse response);
}
