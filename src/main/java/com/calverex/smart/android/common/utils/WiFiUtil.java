package com.calverex.smart.android.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The Wi-Fi network the device is on.
 */
public final class WiFiUtil {

    private WiFiUtil() {
    }

    /**
     * The SSID without its quotes; null when not on Wi-Fi or the system hides it.
     */
    public static String getCurrentSSID(Context context) {
        // Goes through the application context; a null context throws here.
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager == null ? null : manager.getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        String ssid = info.getSSID();
        // The system quotes SSIDs it can read as UTF-8, so "\"home\"" becomes home. Unquoted ones,
        // such as hex, pass unchanged.
        return ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"") ? ssid.substring(1, ssid.length() - 1) : ssid;
    }
}
