package com.calverex.smart.sdk.api;

/**
 * Hears a connection to a Matter device: connected, or failed.
 */
public interface IMatterConnectedCallback {
    /**
     * Both callbacks name the node by an id given as text, not as a number.
     */
    void onConnectionFailure(String nodeId, String error);

    void onDeviceConnected(String nodeId);
}
