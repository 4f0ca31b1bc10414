package com.calverex.smart.android.network.util;

/**
 * The cloud's clock: the device clock corrected by the time the last cloud answer carried.
 */
public final class TimeStampManager {

    private static final TimeStampManager INSTANCE = new TimeStampManager();

    /**
     * volatile, so a thread reading the time sees the offset another thread last set.
     */
    private volatile long offset;

    private TimeStampManager() {
    }

    public static TimeStampManager instance() {
        return INSTANCE;
    }

    public void setServerTime(long serverTimeMillis) {
        // For example, server 1,000,500 at device 1,000,000 gives an offset of +500. Before any
        // call the offset is 0 and the device clock is used as it is.
        offset = serverTimeMillis - System.currentTimeMillis();
    }

    public long getCurrentTimeStampMillis() {
        return System.currentTimeMillis() + offset;
    }
}
