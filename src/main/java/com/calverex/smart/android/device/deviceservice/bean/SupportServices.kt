package com.calverex.smart.android.device.deviceservice.bean

/**
 * Service names a device supports as client and as server.
 */
class SupportServices {
    var client: List<String>?=null
    var server: List<String>?=null
}
