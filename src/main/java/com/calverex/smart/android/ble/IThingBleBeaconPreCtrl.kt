package com.calverex.smart.android.ble

import com.calverex.smart.android.ble.api.ScanDeviceBean

/**
 *
 * Beacon at pre-network configuration control
 *
 */
interface IThingBleBeaconPreCtrl {

    /**
     * The device supports
     * @param [device]
     * @return [Boolean]
     */
    fun supportPreCtrl(device: ScanDeviceBean?):Boolean

    /**
     * Flash
     * @param [device]
     * @param [flashTime]
     * @param [advTime]
     * @return [Int]
     */
    fun flash(device: ScanDeviceBean?, flashTime:Int = 3,advTime: Long = 2000L):Int
    /**
     * Off
     * @param [device]
     * @param [advTime]
     * @return [Int]
     */
    fun off(device: ScanDeviceBean?,advTime: Long = 2000L):Int
    /**
     * On
     * @param [device]
     * @param [advTime]
     * @return [Int]
     */
    fun on(device: ScanDeviceBean?,advTime: Long = 2000L):Int
    /**
     * Reverse
     * @param [device]
     * @param [advTime]
     * @return [Int]
     */
    fun reverse(device: ScanDeviceBean?,advTime: Long = 2000L):Int

    /**
     * Send command data
     * @param [device]
     * @param [data]
     * @param [advTime]
     * @return [Int]
     */
    fun sendData(device: ScanDeviceBean?,data:ByteArray?,advTime: Long = 2000L):Int
}
