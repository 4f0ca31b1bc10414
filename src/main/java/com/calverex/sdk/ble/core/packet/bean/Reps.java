package com.calverex.sdk.ble.core.packet.bean;

/**
 * A device's reply, read from its bytes; success says whether it read well.
 */
public abstract class Reps {
    /**
     * False until a parseRep implementation sets it.
     */
    public boolean success;

    public abstract void parseRep(byte[] data);
}
