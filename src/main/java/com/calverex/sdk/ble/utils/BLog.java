/*
 * Static logging facade that forwards debug, error, info, verbose and warning messages to one
 * shared ILogPrinter. setLogPrinter also hands the same printer to BluetoothLog, so both loggers
 * write through one sink.
 */
package com.calverex.sdk.ble.utils;

import com.calverex.sdk.blelib.utils.BluetoothLog;
import com.calverex.sdk.blelib.utils.ILogPrinter;

public class BLog {

    private static ILogPrinter sLogPrinter;

    public static void d(String tag, String msg) {
        // Messages logged before setLogPrinter runs, or after it is given null, are silently
        // dropped.
        if (sLogPrinter != null) {
            sLogPrinter.level_d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogPrinter != null) {
            sLogPrinter.level_e(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogPrinter != null) {
            sLogPrinter.level_i(tag, msg);
        }
    }

    public static void setLogPrinter(ILogPrinter logPrinter) {
        sLogPrinter = logPrinter;
        BluetoothLog.setLogPrinter(sLogPrinter);
    }

    public static void v(String tag, String msg) {
        if (sLogPrinter != null) {
            sLogPrinter.level_v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLogPrinter != null) {
            sLogPrinter.level_w(tag, msg);
        }
    }
}
