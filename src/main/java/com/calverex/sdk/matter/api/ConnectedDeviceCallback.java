package com.calverex.sdk.matter.api;

public interface ConnectedDeviceCallback {
    void onConnectionFailure(long nodeId, String error);

    void onDeviceConnected(long devicePointer);
}
