/*
 * Merges the scan step and BLE activator listener interfaces, adding no members.
 */
package com.calverex.smart.sdk.api;

import com.calverex.smart.android.ble.api.IScanActivatorStepListener;

public interface IBleActivatorStepListener extends IScanActivatorStepListener,IBleActivatorListener {
}
