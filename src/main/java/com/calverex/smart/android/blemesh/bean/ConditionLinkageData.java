package com.calverex.smart.android.blemesh.bean;

/**
 * A mesh linkage condition: the address it is published to and its encoded bytes.
 */
public class ConditionLinkageData {
    private String pubAddress;
    /**
     * The array is stored and returned as given, not copied, so a caller's later edits show here.
     */
    private byte[] dataBytes;

    public String getPubAddress() {
        return pubAddress;
    }

    public void setPubAddress(String pubAddress) {
        this.pubAddress = pubAddress;
    }

    public byte[] getDataBytes() {
        return dataBytes;
    }

    public void setDataBytes(byte[] dataBytes) {
        this.dataBytes = dataBytes;
    }
}
