/*
 * Vendor audio engine stand-in (the vendor's native logger is not rebuilt here): keeps the two
 * switches the AI stream sets.
 */
package com.calverex.smart.avlogger;

public final class ThingAvLoggerManager {

    private static final ThingAvLoggerManager INSTANCE = new ThingAvLoggerManager();
    private volatile boolean debug;
    private volatile boolean logReport;

    public static void init() {
    }

    public static ThingAvLoggerManager getInstance() {
        return INSTANCE;
    }

    public void enableDebug(boolean enable) {
        debug = enable;
    }

    public void enableLogReport(boolean enable) {
        logReport = enable;
    }
}
