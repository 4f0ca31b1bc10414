package com.calverex.sdk.bluetooth;

/**
 * Hears the frames of one command a device sends over BLE (see ThingBleProtocol).
 */
public interface DataReceiveListener {
    int getReceiveCmd();

    /**
     * 0 in BleWifiResetHelper.
     */
    int getSubCmd();

    /** The data after the sub-command; returns whether the frame was taken. */
    boolean onReceiveComplete(int subCmd, byte[] data);

    /**
     * Returns whether the error was taken.
     */
    boolean onReceiveError(int errorCode, String errorMessage);
}
