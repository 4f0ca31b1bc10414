package com.calverex.smart.sdk.api;

/**
 * An activator callback that also hears the commissioning steps (2 network set, 3 on the fabric,
 * 4 activating in the cloud).
 */
public interface MatterActivatorExtCallback extends MatterActivatorCallback {
    /**
     * Heard in addition to the success or error callback it inherits, not instead of it.
     */
    void onCommissioningStatusUpdate(int status);
}
