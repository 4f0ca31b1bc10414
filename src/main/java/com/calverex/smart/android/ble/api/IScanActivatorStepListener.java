/*
 * Receives each activation step as an ActivatorStep through a single callback.
 */
package com.calverex.smart.android.ble.api;

import com.calverex.smart.android.ble.bean.ActivatorStep;

public interface IScanActivatorStepListener {
    public void onStep(ActivatorStep step);
}
