package com.calverex.smart.android.mqtt;

import com.calverex.smart.sdk.api.IResultCallback;

import java.util.Map;

/**
 * Messages to devices and from them, over MQTT.
 */
public interface IThingMqttChannel {
    /**
     * Sends the data to the device as a message of that protocol.
     */
    void sendDeviceMqttMessage(String devId, Map<String, Object> data, int protocol, IResultCallback callback);

    /**
     * A listener stays registered until the unregister call below is made with the same object.
     */
    void registerMqttRetainChannelListener(IThingMqttRetainChannelListener listener);

    void unRegisterMqttRetainChannelListener(IThingMqttRetainChannelListener listener);
}
