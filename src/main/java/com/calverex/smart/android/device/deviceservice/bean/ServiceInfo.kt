/*
 * One service between a client and a server device, with an untyped desc payload, ip, and optional
 * token and permit.
 */
package com.calverex.smart.android.device.deviceservice.bean

class ServiceInfo(
    var service: String = "",
    var desc: Any? = null,
    var ip: String = "",
    var client: String = "",
    var server: String = "",
    var token:String?=null,
    var permit:Boolean?=null
) {

    /**
     * Leaves out token and permit.
     */
    override fun toString(): String {
        return "ServiceInfo(service='$service', desc='$desc', ip='$ip', client='$client', server='$server')"
    }


}
