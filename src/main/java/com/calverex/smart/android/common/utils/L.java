/*
 * Forwards each call to the matching android.util.Log level. Every message passes through
 * String.valueOf, so a null message logs as the text null instead of failing.
 */
package com.calverex.smart.android.common.utils;

import android.util.Log;

import com.calverex.smart.android.base.ThingSmartSdk;

/**
 * The SDK's logger, over android.util.Log.
 */
public final class L {

    private L() {
    }

    /**
     * Whether callers should build their costlier debug output: on in a debuggable app.
     */
    public static boolean getLogStatus() {
        // Reads the SDK flag on every call. The log methods below never consult it, so callers
        // must check it themselves before building costly output.
        return ThingSmartSdk.isDebug();
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * The Throwable overloads let Log append the throwable's stack trace after the message.
     */
    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }
}
