package com.calverex.sdk.bluetooth;

/**
 * One beacon frame (0x03): [type][keyLen][key][pidLen][pid][index][total][bytes]. Type 0x01 frames
 * are parts of one message; type 0x05 is a whole one.
 */
public class BeaconFrame {
    /**
     * Set only by BeaconFrameParser; index and total have no getters.
     */
    int type;
    String key;
    String pid;
    int index;
    int total;
    byte[] bytes;

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public String getPid() {
        return pid;
    }
}
