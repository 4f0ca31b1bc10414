/*
 * Access point SSID, encryption byte and password; result defaults to false and pwd to empty.
 */
package com.calverex.smart.sdk.device.filetrans

data class APInfo(
    val result: Boolean = false,
    val ssid: String,
    val encryption: Byte,
    val pwd: String = "",
)
