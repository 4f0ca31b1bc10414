package com.calverex.sdk.device

/**
 * Hears a device's answer in the service exchange: data is the message's JSON text, with
 * "reqType" and "data".
 */
interface DeviceServiceResponseListener {
    /**
     * devId is the device that answered; data arrives as raw JSON text.
     */
    fun onResponse(devId: String, data: String)
}
