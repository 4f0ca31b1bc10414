package com.calverex.sdk.device;

/**
 * The last data-point publish of a device: its dps, time (seconds), source, how many times in a
 * row it was repeated, and whether it was marked as repeated.
 */
public class DpsRecord {
    private String dps;
    /**
     * Kept in seconds. A millisecond clock must be divided by 1000 before comparing with it.
     */
    private long timestamp;
    private int src;
    /**
     * Only callers set count and repeated. Nothing here resets them when dps changes.
     */
    private int count;
    private boolean repeated;

    public String getDps() {
        return dps;
    }

    public void setDps(String dps) {
        this.dps = dps;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSrc() {
        return src;
    }

    public void setSrc(int src) {
        this.src = src;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isRepeated() {
        return repeated;
    }

    public void setRepeated(boolean repeated) {
        this.repeated = repeated;
    }
}
