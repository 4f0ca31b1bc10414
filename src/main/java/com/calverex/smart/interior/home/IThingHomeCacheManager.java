package com.calverex.smart.interior.home;

import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.interior.device.bean.DeviceRespBean;

/**
 * What the home plug-in knows of the loaded homes: a device's cached data and room, and whether a
 * home detail load also loads the products' panel info.
 */
public interface IThingHomeCacheManager {
    DeviceRespBean getDevRespBean(String devId);

    RoomBean getDeviceRoomBean(String devId);

    /**
     * Read during a home detail load.
     */
    boolean shouldAutoLoadPanelInfo();

    /**
     * Set here before a load to change whether that load also fetches panel info.
     */
    void setAutoLoadPanelInfo(boolean autoLoad);
}
