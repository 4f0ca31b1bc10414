package com.calverex.sdk.ble.core.bean;

/**
 * The value bytes of one data point.
 */
public class RequestPackage {
    private final byte[] data;

    public RequestPackage(int length) {
        // The array starts as zeros, length bytes long.
        this.data = new byte[length];
    }

    public RequestPackage(byte[] data) {
        // The array is kept, not copied, and getData returns it, so writes show through either
        // way.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
