package com.calverex.sdk.hardware;

import com.calverex.smart.android.hardware.bean.HgwBean;

/**
 * Told when a device's LAN connection opens (online) or is lost (offline).
 */
public interface LanDeviceStateListener {
    void onDevUpdate(HgwBean hgwBean, boolean isOnline);
}
