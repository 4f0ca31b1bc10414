package com.calverex.smart.android.mqtt;

/**
 * Hears retained-channel MQTT messages and may intercept them (true: no one else hears it).
 */
public interface IThingMqttInterceptListener extends IThingMqttRetainChannelListener {
    /**
     * Returning false lets the message go on to the other listeners.
     */
    boolean onMessageIntercept(MqttMessageBean mqttMessageBean);
}
