package com.calverex.smart.android.device.deviceservice.bean

/**
 * Confirmation acknowledgement carrying the service name and a token.
 */
class ServiceConfirmAck {
     var service: String=""
    var token: String=""
}
