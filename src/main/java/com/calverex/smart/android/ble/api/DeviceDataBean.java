package com.calverex.smart.android.ble.api;

/**
 * One command for a device over BLE: the parent command, its flag bytes, and its data (which
 * starts with the two-byte sub-command).
 */
public class DeviceDataBean {
    /**
     * A public field, unlike the rest. Per the class note, data also begins with this
     * sub-command's two bytes.
     */
    public int sub_cmd;
    private byte[] data;
    private int packetMaxSize;
    private byte[] flag;
    private int parentCmd;

    public byte[] getData() { return data; }
    public void setData(byte[] data) { this.data = data; }
    public int getPacketMaxSize() { return packetMaxSize; }
    public void setPacketMaxSize(int packetMaxSize) { this.packetMaxSize = packetMaxSize; }
    public byte[] getFlag() { return flag; }
    public void setFlag(byte[] flag) { this.flag = flag; }
    public int getParentCmd() { return parentCmd; }
    public void setParentCmd(int parentCmd) { this.parentCmd = parentCmd; }
}
