package com.calverex.sdk.bluetooth;

/**
 * Hears the v4 data-channel requests of a device.
 */
public interface ddpbbqq {
}
