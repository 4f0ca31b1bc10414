package com.calverex.smart.android.common.utils;

import java.util.TimeZone;

/**
 * The device's time zone, as an id ("Asia/Shanghai") or as an offset ("+08:00").
 */
public final class ThingCommonUtil {

    private ThingCommonUtil() {
    }

    public static String getTimeZoneId() {
        return TimeZone.getDefault().getID();
    }

    public static String getTimeZoneByZZ() {
        // The offset at this instant, so daylight saving is included: -210 minutes gives "-03:30".
        int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        return String.format("%s%02d:%02d", minutes < 0 ? "-" : "+", Math.abs(minutes) / 60, Math.abs(minutes) % 60);
    }
}
