package com.calverex.smart.sdk.api;

/**
 * A running activation: start, stop and release it.
 */
public interface IThingActivator {
    void start();

    void stop();

    /**
     * Call this after stop once the activation is no longer needed; it releases the activator.
     */
    void onDestroy();
}
