/*
 * Mutable AP-mode connection settings; only udpSecureKey lacks a default, so every caller must
 * supply it.
 */
package com.calverex.smart.sdk.device.filetrans

data class ApModeConfig(
    var pskId: String? = null,
    var pskKey: String? = null,
    var udpSecureKey: String,
    var localUdpPort: Int = 7666,
    var httpPort: Int = 7443,
    var remoteUdpPort: Int = 7667,
    var remoteIpAddress: String? = null,
    var httpServerTimeout: Int = 1200,
)
