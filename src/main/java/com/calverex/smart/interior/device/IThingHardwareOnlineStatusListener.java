package com.calverex.smart.interior.device;

import com.calverex.smart.android.hardware.bean.HgwBean;

/**
 * Hears a LAN gateway come online or go offline.
 */
public interface IThingHardwareOnlineStatusListener {
    void onDeviceOnlineStatusUpdate(HgwBean hgwBean, boolean isOnline);
}
