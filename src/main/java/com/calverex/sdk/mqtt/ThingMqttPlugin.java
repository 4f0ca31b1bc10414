/*
 * Registers the MQTT component and hands out a single MqttServer as both server and device
 * channel, so both views share its connection, subscriptions and listeners.
 */
package com.calverex.sdk.mqtt;

import android.app.Application;

import com.calverex.sdk.core.AbstractComponentService;
import com.calverex.smart.android.mqtt.IThingMqttChannel;
import com.calverex.smart.components.annotation.ThingComponentsService;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.mqtt.IThingMqttServer;

/**
 * The MQTT plug-in: one connection, which is both the server and the devices' channel.
 */
@ThingComponentsService(IThingMqttPlugin.class)
public class ThingMqttPlugin extends AbstractComponentService implements IThingMqttPlugin {

    private final MqttServer server = new MqttServer();

    /**
     * Nothing to set up here; the connection opens on the first subscribe or send.
     */
    @Override
    public void init(Application application) {
    }

    @Override
    public void dependencies() {
    }

    @Override
    public IThingMqttServer getMqttServerInstance() {
        return server;
    }

    @Override
    public IThingMqttChannel getMqttChannelInstance() {
        return server;
    }
}
