package com.calverex.smart.android.device.bridge.api

import com.calverex.smart.android.device.bridge.bean.DeviceBridgeConfigure
import com.calverex.smart.android.device.bridge.bean.DeviceBridgeConnectStatus
import com.calverex.smart.android.device.bridge.bean.DeviceBridgeInfo

/**
 * Every callback takes a nullable bean, so implementations must handle null data.
 */
interface DeviceBridgeListener {
    /**
     * Bridge information returned
     * @param [data]
     */
    fun onDeviceBridgeInfoResponse(data:DeviceBridgeInfo?)

    /**
     * Set the network configuration returning results
     * @param [configureInfo]
     */
    fun onDeviceBridgeConfigureResponse( configureInfo: DeviceBridgeConfigure?)

    /**
     * Bridged Wi-Fi connection information is returned
     */
    fun onDeviceBridgeStatusResponse(connectInfo: DeviceBridgeConnectStatus?)


}
