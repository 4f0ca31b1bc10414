/*
 * Declares callbacks for a device failing with a status and for all connections finishing.
 */
package com.calverex.sdk.matterlib;

public interface DeviceConnectionListener {

    void onDeviceFailed(String deviceId, String status);

    void onConnectionsFinished();

}
