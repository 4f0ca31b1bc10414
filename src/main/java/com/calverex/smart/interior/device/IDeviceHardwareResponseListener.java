package com.calverex.smart.interior.device;

/**
 * Hears LAN frames of one type that devices send back.
 */
public interface IDeviceHardwareResponseListener {
    /**
     * type is the frame type, as in FrameTypeEnum; buf holds the frame's bytes.
     */
    void onResponse(String callId, int type, boolean success, byte[] buf);
}
