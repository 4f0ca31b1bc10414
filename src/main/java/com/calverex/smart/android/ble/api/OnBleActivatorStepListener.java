/*
 * Combines activator callbacks and per-step notifications in one listener type.
 */
package com.calverex.smart.android.ble.api;

public interface OnBleActivatorStepListener extends OnBleActivatorListener,IScanActivatorStepListener {
}
