package com.calverex.smart.sdk.device.filetrans

/**
 * Which of the device's files to list: a file type (0 for all) and a span of modify times in
 * seconds (0 for open ends).
 */
data class FileRequest(
    val fileType: Byte = 0,
    val startTime: Int = 0,
    val endTime: Int = 0,
)
