package com.calverex.smart.android.device.callback;

/**
 * Hears the UDP data a device sends back during AP pairing; registered with and removed from the
 * network library.
 */
public interface ApConfigUDPDataCallback {
}
