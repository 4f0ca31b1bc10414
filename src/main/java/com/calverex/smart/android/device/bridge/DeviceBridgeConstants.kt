/*
 * Groups three string keys, visible only inside this module, for bridge info, bridge settings and
 * bridge connection status.
 */
package com.calverex.smart.android.device.bridge

internal object DeviceBridgeConstants {
    /**
     *bridgeInfo
     */
    const val WIFI_BRIDGE_INFO = "wifiBridgeInfo"

    /**
     * bridgeSet
     */
    const val WIFI_BRIDGE_SET = "wifiBridgeSet"

    /**
     * bridgeConnStatus
     */
    const val WIFI_BRIDGE_CONN_STATUS = "wifiBridgeConnStatus"
}
