/*
 * Registers a FileReadyCallback for the file under the current devId in the file-ready map,
 * guarded by its own mutex.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.sdk.device.filetrans.FileInfoModel

/**
 * 等待设备端准备完成回调
 */
internal suspend fun waitForFileReady(fileInfo: FileInfoModel) {
    FileTransfer.registerCallbacks(
        FileTransfer.fileReadyMap,
        FileTransfer.fileReadyMutex,
        FileTransfer.devId,
        FileReadyCallback(fileInfo),
    )
}
