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
        // "cn" becomes "CN". An empty or missing code gives defaultCode, which may itself be null.
        return TextUtils.isEmpty(code) ? defaultCode : code.toUpperCase();
    }

    /**
     * Whether a device's protocol version ("3.3") is at least the given one; false when it is
     * missing or not a number.
     */
    public static boolean checkHgwVersion(String version, float required) {
        try {
            // The 0.001 allowance absorbs float rounding, so "3.3" passes for 3.3f. "3.10" is read
            // as 3.1, which is below 3.2.
            return version != null && Float.parseFloat(version) >= required - 0.001f;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** The app's label as the system shows it. */
    public static String getApplicationName(Context context) {
        // A null context gives null.
        return context == null ? null : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /** Whether this process is the app's main one (named as the package). */
    public static boolean isMainProgress(Application application) {
        // Application.getProcessName needs API 28. A process named "pkg:remote" gives false.
        return application != null && TextUtils.equals(Application.getProcessName(), application.getPackageName());
    }

    /**
     * Whether a stored location should be replaced by the current one: the current one is known
     * (0, 0 is none) and the stored one is missing or more than about 100 m (0.001 degree) away in
     * either axis.
     */
    public static boolean needUpdateLocation(String storedLat, String storedLon, double lat, double lon) {
        // (0, 0) is taken as no fix, so a real fix at that point is never stored.
        if (lat == 0 && lon == 0) {
            return false;
        }
        try {
            if (TextUtils.isEmpty(storedLat) || TextUtils.isEmpty(storedLon)) {
                return true;
            }
            // 0.001 degree of latitude is about 111 m; a degree of longitude shrinks toward the
            // poles.
            return Math.abs(Double.parseDouble(storedLat) - lat) > 0.001
                    || Math.abs(Double.parseDouble(storedLon) - lon) > 0.001;
        } catch (NumberFormatException e) {
            // An unreadable stored value is replaced.
            return true;
        }
    }
}
