/*
 * Error result holding an integer code and an optional message.
 */
package com.calverex.smart.sdk.device.filetrans

data class Error(
    val code: Int,
    val message: String?,
)
