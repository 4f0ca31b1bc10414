package com.calverex.sdk.bluetooth;

/**
 * Hears a device LE audio session.
 */
public interface bdpppdd {
}
