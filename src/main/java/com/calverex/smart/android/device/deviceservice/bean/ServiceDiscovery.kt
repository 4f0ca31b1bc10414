/*
 * Discovery request for one service with a timeout.
 */
package com.calverex.smart.android.device.deviceservice.bean

class ServiceDiscovery(service:String) {
    var service: String?
    var timeout: Int = 0

    init {
        this.service=service
        // Overrides the declared default 0, so each instance starts at 5000.
        timeout=5000
    }



}
