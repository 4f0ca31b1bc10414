package com.calverex.sdk.hardware.bean;

/**
 * One frame a LAN device sent: its type, the device's return code, the device's protocol version,
 * and the data (still encrypted for protocol 3.3).
 */
public class HResponse {
    /**
     * The device id, the same one LanDeviceManager keys connections by.
     */
    private final String gwId;
    private final int type;
    private final int code;
    private final String version;
    /**
     * Null when decryption of 3.4 data failed on the connection, and empty when the frame carried
     * no data.
     */
    private final byte[] dataBinary;

    public HResponse(String gwId, int type, int code, String version, byte[] dataBinary) {
        this.gwId = gwId;
        this.type = type;
        this.code = code;
        this.version = version;
        this.dataBinary = dataBinary;
    }

    public String getGwId() {
        return gwId;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public String getVersion() {
        return version;
    }

    public byte[] getDataBinary() {
        return dataBinary;
    }
}
