package com.calverex.smart.android.device.bridge.api

import com.calverex.smart.sdk.api.IResultCallback

/**
 * All methods accept nullable ids, listeners and callbacks; listeners are registered per device
 * id.
 */
interface IDeviceBridgeManager {


    /**
     * Add a callback
     * @param [listener]
     */
     fun addDeviceBridgeListener(devId:String?, listener:DeviceBridgeListener?)
    /**
     * remove a callback
     * @param [listener]
     */
    fun removeDeviceBridgeListener(devId:String?,listener:DeviceBridgeListener?)

    /**
     * Checks the Bridge information
     * @param [devId]
     */
    fun checkDeviceBridgeInfo(devId:String?,callback: IResultCallback?)

    /**
     * Set the Bridge network distribution
     * @param [devId]
     * @param [enable]
     * @param [ssid]
     * @param [passwd]
     * @param [isHide]
     */
    fun deviceBridgeConfigure(devId: String?, enable: Int, ssid: String?, passwd: String?, isHide: Int,isFollow:Int, callback: IResultCallback?)

    /**
     * Bridged Wi-Fi connection information is sent
     * @param [devId]
     */
    fun getBridgeConnectStatus(devId: String?,callback: IResultCallback?)
}
