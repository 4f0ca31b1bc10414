package com.calverex.smart.android.common.utils;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calverex.smart.android.base.ThingSmartSdk;

/**
 * Helpers over the app and the device.
 */
public final class ThingUtil {

    private ThingUtil() {
    }

    public static Application getSystemApp() {
        return ThingSmartSdk.getApplication();
    }

    /**
     * The SIM's country, upper case ("CN"); the given default when there is no SIM country.
     */
    public static String getCountryCode(Context context, String defaultCode) {
        TelephonyManager telephony = context == null ? null
                : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephony == null ? null : telephony.getSimCountryIso();
        return TextUtils.isEmpty(code) ? defaultCode : code.toUpperCase();
    }

    /**
     * Whether a device's protocol version ("3.3") is at least the given one; false when it is
     * missing or not a number.
     */
    public static boolean checkHgwVersion(String version, float required) {
        try {
            return version != null && Float.parseFloat(version) >= required - 0.001f;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
