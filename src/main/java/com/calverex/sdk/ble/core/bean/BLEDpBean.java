package com.calverex.sdk.ble.core.bean;

/**
 * One data point as a device sends it: id, type, length and value bytes.
 */
public class BLEDpBean {
    public int id;
    public int type;
    /**
     * Nothing ties len to data.length; callers must keep them consistent.
     */
    public int len;
    public byte[] data;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public int getLen() { return len; }
    public void setLen(int len) { this.len = len; }
    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
}
