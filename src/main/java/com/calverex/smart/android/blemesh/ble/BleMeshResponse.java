/*
 * Holds one mesh reply: a flag, a message type and a payload array, all set once by the
 * constructor and returned as stored by the getters.
 */
package com.calverex.smart.android.blemesh.ble;

public class BleMeshResponse {
    private final int flag;

    private final byte[] data;

    private final int messageType;

    public BleMeshResponse(int flag, int messageType, byte[] data) {
        this.flag = flag;
        this.data = data;
        this.messageType = messageType;
    }

    public byte[] getData() {
        return data;
    }

    public int getFlag() {
        return flag;
    }

    public int getMessageType() {
        return messageType;
    }

    public boolean isSuccess() {
        return true;
    }
}
