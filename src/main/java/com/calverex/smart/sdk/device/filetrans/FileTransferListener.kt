package com.calverex.smart.sdk.device.filetrans

/**
 * Hears each file's steps, then the end of the whole list.
 */
interface FileTransferListener {
    fun onFileTransfer(devId: String, info: FileStatusInfo)

    /**
     * Called once after the last file's steps, not once per file.
     */
    fun onFinish(devId: String)
}
