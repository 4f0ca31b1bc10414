package com.calverex.smart.sdk.device.filetrans

/**
 * One step of a file's transfer; the sizes and speed are in bytes.
 */
class FileStatusInfo {
    var status: Status? = null
    /**
     * Empty or zero until the transfer fills them; status, reqType and error start null.
     */
    var fileId: String = ""
    var fileSize: Int = 0
    var fileType: Byte = 0
    var reqType: ReqType? = null
    var filePath: String? = null
    var progress: Int = 0
    var currentSize: Int = 0
    var speed: Int = 0
    var error: Error? = null

    override fun toString(): String =
        "FileStatusInfo(status=$status, fileId=$fileId, progress=$progress, currentSize=$currentSize, error=$error)"
}
