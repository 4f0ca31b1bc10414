package com.calverex.smart.mqttclient.mqttv3.internal;

/**
 * A clock for timing MQTT keep-alives, in nanoseconds.
 */
public interface HighResolutionTimer {
    /**
     * Readings are in nanoseconds; compare two by their difference.
     */
    long nanoTime();
}
