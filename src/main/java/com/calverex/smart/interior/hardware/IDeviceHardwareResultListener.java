package com.calverex.smart.interior.hardware;

/**
 * The result of a LAN pairing step.
 */
public interface IDeviceHardwareResultListener {
    /**
     * Receives the step's result as text.
     */
    void onSuccess(String result);

    /**
     * A failed step reports here with its error code and message.
     */
    void onError(String code, String error);
}
