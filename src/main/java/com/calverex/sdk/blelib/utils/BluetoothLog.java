package com.calverex.sdk.blelib.utils;

/**
 * The BLE library's log; silent until a printer is set.
 */
public final class BluetoothLog {
    /**
     * Volatile, so a printer set on one thread is seen by loggers on others.
     */
    private static volatile ILogPrinter printer;

    private BluetoothLog() {
    }

    public static void setLogPrinter(ILogPrinter logPrinter) {
        printer = logPrinter;
    }

    public static void d(String tag, String msg) {
        // Read once into a local, so clearing the printer between the check and the call cannot
        // cause a NullPointerException.
        ILogPrinter p = printer;
        if (p != null) {
            p.level_d(tag, msg);
        }
    }
}
