package com.calverex.smart.interior.mqtt;

import com.calverex.smart.sdk.api.IResultCallback;

/**
 * The connection to the MQTT broker at ThingSmartNetWork.mMqttUrl. It connects when first used.
 */
public interface IThingMqttServer {
    /**
     * Subscribes now, or once connected; the callback may be null.
     */
    void subscribe(String topic, IResultCallback callback);

    boolean isSubscribe(String topic);

    /**
     * Whether the broker connection is actually up; isServerConnect falls back to this unless
     * overridden.
     */
    boolean isRealConnect();

    /** Hears each connect to the broker and each failed try; registering the same callback twice keeps one. */
    void registerMqttCallback(IMqttServerStatusCallback callback);

    /** Whether the broker connection is up. */
    default boolean isServerConnect() {
        return isRealConnect();
    }
}
