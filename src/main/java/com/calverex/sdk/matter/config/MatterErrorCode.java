/*
 * Defines the string error codes used by the Matter layer, split into the 3xxx and 5xxx ranges
 * that the in-file comments mark. The class holds only public static final String constants and
 * has no methods. Every value is distinct, so each code maps back to exactly one constant.
 * Declarations do not run in numeric order, so when adding a code, scan all values for a free
 * number rather than trusting the last line.
 */
package com.calverex.sdk.matter.config;

/**
 * Each value is a compile-time constant that Java inlines into callers, so changing one requires
 * recompiling every user. Compare received codes with equals, not ==.
 */
public class MatterErrorCode {
    // native operation error code
    public static final String FETCH_NODE_ID_FROM_CLOUD_FAILED = "3000";
    public static final String WIFI_INFO_ERROR = "3001";
    public static final String WIFI_PASSWORD_ERROR = "3002";

    public static final String DEVICE_CONNECT_NETWORK_FAIL = "3003";
    public static final String NSD_SD_SCAN_TIMEOUT = "3004";
    public static final String COMMISSION_FAILED = "3005";
    public static final String THING_DEVICE_ACTIVE_TO_CLOUD_FAILED = "3006";
    public static final String CONNECT_DEVICE_TIMEOUT = "3007";
    public static final String COMMISSION_DEVICE_TIMEOUT = "3008";
    public static final String DEVICE_NOT_SUPPORT_FOR_MATTER_FAILED = "3009";
    
    /**
     * 3010 is not skipped here; ACL_FAILED holds it further down.
     */
    public static final String ESTABLISH_PASE_SESSION_FAILED = "3011";
    public static final String FETCH_FABRIC_FROM_CLOUD_FAILED = "3012";
    public static final String COMMON_ERROR = "3013";
    public static final String FETCH_PASSCODE_FROM_CLOUD_FAILED = "3014";
    public static final String ERROR_CODE_ILLEGAL_FABRIC_INFO = "3015";
    public static final String ERROR_CODE_QUERY_DEVICE_FAILED = "3016";
    public static final String ERROR_CODE_THIRD_MATTER_DEVICE_ACTIVE_FAILED = "3017";
    public static final String FETCH_GATEWAY_NODE_ID_ERROR = "3018";
    public static final String GATEWAY_NOT_EXIT_OR_NOT_ONLINE = "3019";
    public static final String ERROR_CODE_GENERATE_NOC_CHAIN_ERROR = "3020";
    public static final String ERROR_CODE_REQUEST_ACL_FAILED = "3021";
    public static final String ERROR_CODE_REQUEST_DEVICE_NODES_FAILED = "3022";
    public static final String ERROR_CODE_DEVICE_NODES_EMPTY = "3023";
    public static final String ERROR_CODE_CLOUD_ACL_EMPTY = "3024";
    public static final String ERROR_CODE_WRITE_ACL_FAILED = "3025";
    public static final String ERROR_CODE_NOTIFY_ACL_FAILED = "3026";
    public static final String ERROR_CODE_DEVICE_OFFLINE = "3027";
    public static final String ERROR_CODE_DEVICE_CONTROLLER_UNINITIALIZED = "3028";
    public static final String ERROR_CODE_ILLEGAL_ARGUMENT = "3029";
    /**
     * This is declared after 3029 although its value is 3010, so position in the file does not
     * give numeric order.
     */
    public static final String ACL_FAILED = "3010";


    //待激活设备的连接已经断开
    public static final String ACTIVATOR_CONNECTION_CLOSE = "3030";
    public static final String ACTIVATOR_PAIRING_DELETED = "3031";
    //盲调激活过程中找不到BLE SCAN
    public static final String ACTIVATOR_BLE_SCAN_FAILED = "3033";
    public static final String ACTIVATOR_SCAN_TIMEOUT = "3034";
    public static final String ACTIVATOR_READ_SN_TAL = "3035";
    //配网scan到设备但是连接不上设备
    public static final String CONNECT_DEVICE_FAILED = "3036";
    public static final String ERROR_CODE_READ_ATTRIBUTE_FAILED = "3037";
    public static final String ERROR_CODE_SEND_COMMAND_FAILED = "3038";
    // dp engine error code
    public static final String FETCH_DP_ENGINE_FILE_FAILED = "3045";
    public static final String DP_ENGINE_ADD_DEVICE_FAILED = "3046";
    public static final String DP_ENGINE_CONTROL_FAILED = "3047";
    //thread address 获取失败
    public static final String BLE_C3_UUID_NOT_EXIST = "3039";
    public static final String BLE_C3_UUID_IS_EMPTY = "3040";
    public static final String BLE_C3_UUID_PARSE_ERROR = "3041";


    public static final String NO_CHIP_DEVICE = "3043";
    public static final String ERROR_TIMEOUT = "3044";

    public static final String MATTER_DEVICE_BEAN_EMPTY = "3048";
    public static final String NOT_HOME_PERMISSIONS = "3063";

    /**
     * This is out of sequence again: 3042 appears after 3048 and fills the slot between 3041 and
     * 3043.
     */
    public static final String ERROR_CODE_NOT_SUPPORT_ATTRIBUTE = "3042";

    // multiple fabric error code
    public static final String CONTINUE_COMMISSIONING_FAILED = "3053";
    public static final String OPEN_PAIRING_WINDOW_FAILED = "3051";
    public static final String GATEWAY_NOT_EXIT_OR_NOT_THREAD_NETWORK = "3054";
    public static final String CONTINUE_COMMISSIONING_CANCEL = "3055";
    public static final String REMOVE_FABRIC_FAILED = "3056";
    public static final String MULTIPLE_FABRIC_API_FAILED = "3057";
    public static final String MULTIPLE_FABRIC_CLOSE_WINDOW_FAILED = "3058";
    public static final String MULTIPLE_FABRIC_NO_FABRIC = "3059";
    public static final String MULTIPLE_FABRIC_NOT_SUPPORT = "3060";
    public static final String FABRIC_ALREADY_EXIST = "3061";
    public static final String PID_NOT_EXIST = "3062";
    //open source 异常
    public static final String ERROR_CODE_LOCAL_EXCEPTION = "3999";

    /**
     * 3XXX：open source matter
     */

    /**
     * 5XXX：matter on thing
     */
    public static final String THREAD_BLE_ACTIVE_FAILED = "5001";
    public static final String THREAD_BLE_ACTIVE_ALREADY_BIND = "5002";
    public static final String THREAD_CAN_JOIN_MATTER_QUERY_FAIL = "5003";
    public static final String THREAD_BLE_BIND_GW_NOT_SUPPORT = "5006";
    public static final String THREAD_ATTACH_TO_MATTER_FAIL = "5005";
}
