/*
 * Collects MQTT error codes as constants. They come as numeric strings in the 6000 range, as
 * strings built from a private prefix plus a two-digit suffix, and as a few plain int codes.
 */
package com.calverex.smart.interior.mqtt;

public class MqttErrorCode {
    public static final String DEV_PUBLISH_ERROR = "11005";
    public static final int MQTT_ERROR_NEED_LOGIN = 1;
    /**
     * Concatenated at compile time into the F0-series codes, so the subscribe exception code
     * becomes "F002" and the lost-connection code becomes "F004".
     */
    private static final String MQTT_ERROR_CODE_PREFIX = "F0";
    /**
     * Codes 6000 through 6007 run in sequence as plain strings, with no prefix.
     */
    public static final String MQTT_ERROR_CODE_NOT_CONNECT = "6000";
    public static final String MQTT_ERROR_CODE_ACK_FAIL = "6001";
    public static final String MQTT_ERROR_CODE_ENCODE_FAIL = "6002";
    public static final String MQTT_ERROR_CODE_PUB_ACK_TIMEOUT = "6003";
    public static final String MQTT_ERROR_CODE_PUB_FAIL_NOT_SUB = "6004";
    public static final String MQTT_ERROR_CODE_PUB_FAIL_GENERAL = "6005";
    public static final String MQTT_ERROR_CODE_SUB_FAIL_GENERAL = "6006";
    public static final String MQTT_ERROR_MAX_INFLIGHT = "6007";
    public static final String MQTT_ERROR_SUBSCRIBE_EXCEPTION = MQTT_ERROR_CODE_PREFIX + "02";
    /**
     * These int codes form their own number space, so 3 here is not equal to any of the string
     * codes such as "F002".
     */
    public static final int MQTT_SUBSCRIBE_EXCEPTION = 3;
    public static final String MQTT_ERROR_SUBSCRIBES_EXCEPTION = MQTT_ERROR_CODE_PREFIX + "03";
    public static final String MQTT_ERROR_UNSUBSCRIBE_EXCEPTION = MQTT_ERROR_CODE_PREFIX + "01";
    public static final int MQTT_SUBSCRIBES_EXCEPTION = 4;
    public static final String MQTT_CONNECT_LOST = MQTT_ERROR_CODE_PREFIX + "04";
    public static final String MQTT_CONNECT_EXCEPTION = MQTT_ERROR_CODE_PREFIX + "05";
}
