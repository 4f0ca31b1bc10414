package com.calverex.smart.interior.device;

import com.calverex.smart.android.hardware.bean.HgwBean;

/**
 * Told when a device comes online or goes offline on the LAN.
 */
public interface IThingHardwareOnlineStatusListener {
    /**
     * isOnline is true when the device came online, false when it went offline.
     */
    void onDeviceOnlineStatusUpdate(HgwBean hgwBean, boolean isOnline);
}
