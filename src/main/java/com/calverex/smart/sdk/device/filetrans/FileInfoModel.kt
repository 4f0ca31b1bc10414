/*
 * One file's metadata; fileName is the only mutable field, and the rest stay fixed once built.
 */
package com.calverex.smart.sdk.device.filetrans

data class FileInfoModel(
    val fileId: String,
    val fileType: Byte,
    val modifyTime: Long,
    val fileSize: Int,
    val duration: Int,
    val canDelete: Byte,
    val timeZone: Int,
    var fileName: String,
    val extend: ByteArray,
)
