package com.calverex.sdk.ble.core.protocol.api;

/**
 * Hears a multi-mode device's pairing status.
 */
public interface OnMultiModeDevStatusListener {
}
