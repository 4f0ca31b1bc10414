package com.calverex.smart.android.ble.api.audio;

/**
 * An LE audio control request.
 */
public class LEAudioRequest {
    /**
     * Has no constants, so values() returns an empty array and no instance can exist.
     */
    public enum RequestCmd {
    }
}
