/*
 * Mutable holder for a set of data-point values, their per-key timestamps, an r_sn number and a
 * flag. The values are set through the constructor or setters and read back through getters.
 */
package com.calverex.sdk.ble.core.protocol.entity;

import java.util.Map;

public class StructBleDps {
    private Map<String, Object> dps;

    private Map<String, Long> timestamp;

    private int r_sn;

    private int flag;

    /**
     * Both maps are stored by reference, so later changes to the caller's maps show through getDps
     * and getTimestamp.
     */
    public StructBleDps(Map<String, Object> dps, Map<String, Long> timestamp, int r_sn, int flag) {
        this.dps = dps;
        this.timestamp = timestamp;
        this.r_sn = r_sn;
        this.flag = flag;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public int getFlag() {
        return flag;
    }

    public int getR_sn() {
        return r_sn;
    }

    public Map<String, Long> getTimestamp() {
        return timestamp;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setR_sn(int r_sn) {
        this.r_sn = r_sn;
    }

    public void setTimestamp(Map<String, Long> timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Puts single quotes around the dps map's own toString output, e.g. dps='{1=true}'.
        return "StructBleDps{" +
                "dps='" + dps + '\'' +
                ", timestamp=" + timestamp +
                ", r_sn=" + r_sn +
                ", flag=" + flag +
                '}';
    }
}
