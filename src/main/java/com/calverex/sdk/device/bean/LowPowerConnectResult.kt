/*
 * Holds one device's id, its low-power connection flag and when that connection last changed.
 */
package com.calverex.sdk.device.bean

data class LowPowerConnectResult(
    val lastConnectChangeTime: Long,
    val devId: String,
    val lowPowerConnect: Boolean
)
