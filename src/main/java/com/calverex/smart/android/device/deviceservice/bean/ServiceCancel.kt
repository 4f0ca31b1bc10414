/*
 * Identifies the service and the client and server device ids whose relation is cancelled.
 */
package com.calverex.smart.android.device.deviceservice.bean

class ServiceCancel {
    var service: String = ""
    var client: String = ""
    var server: String = ""

    override fun toString(): String {
        return "ServiceCancel(service='$service', client='$client', server='$server')"
    }


}
