package com.calverex.smart.sdk.device.filetrans

/**
 * The device's answer for one file: its type, its id (64 bytes on the wire) and a code, 0 for done.
 */
data class FileResponse(
    val fileType: Byte,
    val fileId: String,
    val code: Byte,
)
