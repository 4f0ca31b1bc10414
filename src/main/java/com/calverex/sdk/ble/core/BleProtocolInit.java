/*
 * Holds process-wide BLE protocol settings: an application context and the log printer that BLog
 * uses. debugLog switches BLog output on or off, creating a printer that forwards to
 * android.util.Log the first time it is enabled without one. debugLogWithLogPrinter stores a
 * caller's printer and then applies the same switch. getContext falls back lazily to
 * ThingBaseSdk's application when setContext was never called.
 */
package com.calverex.sdk.ble.core;

import android.content.Context;
import android.util.Log;

import com.calverex.sdk.ble.utils.BLog;
import com.calverex.sdk.blelib.utils.ILogPrinter;
import com.calverex.smart.sdk.ThingBaseSdk;

public class BleProtocolInit {

    private Context context;

    private ILogPrinter logPrinter;

    /**
     * The single instance is created when this holder class is first loaded, which happens on the
     * first getInstance call.
     */
    public static class InstanceHolder {
        public static final BleProtocolInit instance = new BleProtocolInit();

        public static BleProtocolInit getInstance() {
            return instance;
        }
    }

    public static BleProtocolInit getInstance() {
        return InstanceHolder.getInstance();
    }

    public void debugLog(boolean isDebug) {
        if (!isDebug) {
            // Turning logging off only detaches the printer from BLog; the stored logPrinter is
            // kept and reused when logging is turned back on.
            BLog.setLogPrinter(null);
        } else {
            if (logPrinter == null) {
                logPrinter = new ILogPrinter() {
                    @Override
                    public void level_d(String tag, String content) {
                        Log.d(tag, content);
                    }


                    @Override
                    public void level_e(String tag, String content) {
                        Log.e(tag, content);
                    }


                    @Override
                    public void level_i(String tag, String content) {
                        Log.i(tag, content);
                    }


                    @Override
                    public void level_v(String tag, String content) {
                        Log.v(tag, content);
                    }


                    @Override
                    public void level_w(String tag, String content) {
                        Log.w(tag, content);
                    }
                };
            }
            BLog.setLogPrinter(logPrinter);
        }
    }

    public void debugLogWithLogPrinter(boolean isDebug, ILogPrinter printer) {
        // Passing a null printer with isDebug true makes debugLog build the default Log-based
        // printer in its place.
        logPrinter = printer;
        debugLog(isDebug);
    }

    public Context getContext() {
        // The fallback is cached, so later calls keep the first non-null application; if it was
        // null, the lookup runs again on the next call.
        if (context == null) {
            context = ThingBaseSdk.getApplication();
        }
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


}
