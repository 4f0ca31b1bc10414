/*
 * Sync response for one service; servers lists each server's ConnectStatus and may be null.
 */
package com.calverex.smart.android.device.deviceservice.bean

class ServiceResponse {
    var service: String = ""
    var servers: List<ConnectStatus>? = null

    override fun toString(): String {
        return "ServiceResponse(service='$service', servers=$servers)"
    }
}
