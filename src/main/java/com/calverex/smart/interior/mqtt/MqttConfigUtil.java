/*
 * Holds one shared constant, a tag prefix for MQTT log output.
 */
package com.calverex.smart.interior.mqtt;

public class MqttConfigUtil {
    public static final String MQTT_LOG_TAG = "thing_mqtt-";
}
