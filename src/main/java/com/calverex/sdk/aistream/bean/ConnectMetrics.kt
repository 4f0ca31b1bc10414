/*
 * Mutable record of a connection's client type, username, host, cost and nullable start and end
 * times for its connect, atop and socket phases.
 */
package com.calverex.sdk.aistream.bean

internal data class ConnectMetrics(
    var clientType: Int = 0,
    var username: String = "",
    var host: String = "",
    var cost: Int = 0,
    var connectStart: Long? = null,
    var connectEnd: Long? = null,
    var atopStart: Long? = null,
    var atopEnd: Long? = null,
    var socketStart: Long? = null,
    var socketEnd: Long? = null
)
