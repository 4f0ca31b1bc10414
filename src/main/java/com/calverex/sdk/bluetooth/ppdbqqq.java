package com.calverex.sdk.bluetooth;

/**
 * One connection flow of a scanned device.
 */
public interface ppdbqqq {
}
