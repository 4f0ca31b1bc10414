package com.calverex.smart.sdk.api;

/**
 * Hears a BLE pairing (the activator half of IBleActivatorStepListener).
 */
public interface IBleActivatorListener {
}
