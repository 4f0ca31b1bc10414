/*
 * Carries a raw byte payload together with the device id it belongs to and an integer type.
 */
package com.calverex.smart.android.sweeper.bean;

public class SweeperByteData {
    private byte[] data;
    private String devId;
    /**
     * Stays -1 until setType is called.
     */
    private int type = -1;

    public byte[] getData() {
        return data;
    }

    public String getDevId() {
        return devId;
    }

    public int getType() {
        return type;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
