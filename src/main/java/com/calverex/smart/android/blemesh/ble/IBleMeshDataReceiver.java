/*
 * Callback contract through which a BleMeshResponse is handed to a listener.
 */
package com.calverex.smart.android.blemesh.ble;

public interface IBleMeshDataReceiver {
    void onReceive(BleMeshResponse data);
}
