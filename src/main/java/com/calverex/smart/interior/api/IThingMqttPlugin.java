package com.calverex.smart.interior.api;

import com.calverex.smart.android.mqtt.IThingMqttChannel;
import com.calverex.smart.interior.mqtt.IThingMqttServer;

/**
 * The MQTT plug-in: the connection to the broker, and the channel of messages to and from devices
 * over it.
 */
public interface IThingMqttPlugin {
    IThingMqttServer getMqttServerInstance();

    /**
     * Same channel type that IThingDevicePlugin.getMqttChannelInstance returns.
     */
    IThingMqttChannel getMqttChannelInstance();
}
