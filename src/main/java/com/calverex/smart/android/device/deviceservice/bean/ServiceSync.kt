package com.calverex.smart.android.device.deviceservice.bean

/**
 * Sync payload for one service with nullable server and client device id lists.
 */
data class ServiceSync(
    var service: String ="",
    var servers: List<String>? = null,
    var clients: List<String>? = null
) {
    /**
     * Replaces only toString; equals and hashCode stay generated.
     */
    override fun toString(): String {
        return "ServiceSync(service='$service', servers=$servers, clients=$clients)"
    }
}
