package com.calverex.smart.sdk.api;

public interface IMatterConnectedCallback {
    void onConnectionFailure(String nodeId, String error);

    void onDeviceConnected(String nodeId);
}
