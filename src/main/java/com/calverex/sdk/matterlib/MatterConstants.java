/*
 * Shared logging tags, pairing-stage status strings, step values and two command codes for the
 * Matter pairing code.
 */
package com.calverex.sdk.matterlib;

public final class MatterConstants {
    public static final String TAG_MATTER = "thing_matter ";
    public static final String TAG_MATTER_PAIR = "thing_matter_pair ";
    public static final String TAG_ONLINE_MANAGER = "onlineManager ";

    /**
     * These status strings are not final, so any code can reassign them and change what later
     * comparisons and logs see.
     */
    public static String STATUS_NONE = ""; //设备配网阶段状态
    public static String STATUS_BLE_CONNECT = "ble_connect"; //设备配网阶段状态
    public static String STATUS_DISCOVERY_BLE = "discovery_ble"; //设备配网阶段状态
    public static String STATUS_PAIR_PASE = "pair_pase"; //设备配网阶段状态
    public static String STATUS_PAIR_CASE = "pair_case"; //设备配网阶段状态
    public static String STATUS_DISCOVERY_DNSSD = "discovery_dnssd"; //设备配网阶段状态
    public static String STATUS_CONFIG_CLOUD = "config_cloud"; //设备配网阶段状态


    public static final int PAIR_RESULT_CODE = 0xAC;
    /**
     * STEP_START, STEP_NONE and STEP_IDLE all equal 0, so a comparison on the value cannot tell
     * them apart.
     */
    public static final int STEP_START = 0;
    public static final int STEP_NONE = 0;
    public static final int STEP_IDLE = 0;
    public static final int STEP_RUNNING = 1;
    /**
     * Global pairing stage with no initial value, so it is null until assigned;
     * MatterDeviceActivatorImpl.onSuccess sets it to STATUS_CONFIG_CLOUD.
     */
    public static String currentStatus;
    public static String STATUS_TRIPARTITE_CONFIG_CLOUD = "tripartite_matter_config_cloud"; //设备配网阶段状态

    public static final String CMD_TRANSFER_FIRST = "0102";
    public static final String CMD_TRANSFER_SECOND = "0208";

}
