package com.calverex.smart.interior.mqtt;

/**
 * Hears the MQTT server's connection: each connect (and reconnect) to the broker, or a failed try.
 */
public interface IMqttServerStatusCallback {
    /**
     * Called on every reconnect as well as on the first connect.
     */
    void onConnectSuccess();

    void onConnectError(String errorCode, String errorMsg);
}
