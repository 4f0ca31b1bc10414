package com.calverex.sdk.matter.api;

/**
 * Hears a CASE connection to a device: its device pointer, or the failure.
 */
public interface ConnectedDeviceCallback {
    /**
     * Gets the node id instead, since there is no device pointer on failure.
     */
    void onConnectionFailure(long nodeId, String error);

    void onDeviceConnected(long devicePointer);
}
