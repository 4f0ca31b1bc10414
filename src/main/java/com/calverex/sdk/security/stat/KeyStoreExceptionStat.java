/*
 * Collects device build details on a key store failure and later reports them once through the log
 * plugin. statException fills the shared static logMap, and event only sends after that has run.
 */
package com.calverex.sdk.security.stat;

import android.os.Build;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.log.IThingLogPlugin;

import java.util.HashMap;

public class KeyStoreExceptionStat {
    private static final String TAG = "KeyStoreExceptionStat";

    private static HashMap<String, Object> logMap;
    private static volatile boolean sRecorded;

    public static void statException() {
        try {
            // Each call builds a fresh map, replacing any earlier one, but never resets sRecorded.
            logMap = new HashMap<>();
            logMap.put("manufacturer", Build.MANUFACTURER);
            logMap.put("model", Build.MODEL);
            logMap.put("codeName", Build.VERSION.CODENAME);
            logMap.put("incremental", Build.VERSION.INCREMENTAL);
            L.i(TAG, "Recording android key store init failed: " + logMap);
        } catch (Exception ignored) { }
    }

    public static void event() {
        // Reported at most once, and only after a failure was recorded
        if (logMap == null || logMap.isEmpty() || sRecorded) {
            return;
        }
        // The flag is set before the send, so a missing plugin or a thrown exception still counts
        // as reported and no retry happens.
        sRecorded = true;
        try{
            IThingLogPlugin plugin = PluginManager.service(IThingLogPlugin.class);
            if (null != plugin) {
                L.i(TAG, "send android key store init failed: " + logMap);
                plugin.event("5b14a1633fc6157e925dbe762aa7df53", logMap);
            }
        } catch (Exception ignored) { }
    }
}
