package com.calverex.smart.sdk.api

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.enums.LowPowerAwakeRsp

/**
 * Lets a caller wake a low power device before talking to it; the result arrives through the
 * callback, and every parameter is nullable.
 */
interface LowPowerDevAwakeListener {

    /**
     * Wake interface for low power consumption devices
     */
    fun lowPowerDeviceAwake(devId: String?, timeout: Long, callback: IThingResultCallback<LowPowerAwakeRsp?>?)
}
