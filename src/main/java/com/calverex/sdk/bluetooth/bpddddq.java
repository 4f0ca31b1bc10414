package com.calverex.sdk.bluetooth;

/**
 * Hears the data-channel requests of a device.
 */
public interface bpddddq {
}
