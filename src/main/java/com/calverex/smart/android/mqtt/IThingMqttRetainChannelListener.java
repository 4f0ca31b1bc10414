package com.calverex.smart.android.mqtt;

/**
 * Hears every MQTT message that reaches the app.
 */
public interface IThingMqttRetainChannelListener {
    /**
     * message.getDataId() names the device the message came from.
     */
    void onMessageReceived(MqttMessageBean message);
}
