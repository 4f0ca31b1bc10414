/*
 * Re-registers a device's result callback in FileTransfer's shared callback map, guarded by its
 * registry mutex.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.FileResponse

/**
 * 恢复回调映射
 */
internal suspend fun restoreCallbacks(
    devId: String,
    resultCallback: IThingResultCallback<List<FileResponse>>?,
) {
    FileTransfer.registerCallbacks(FileTransfer.callbackMap, FileTransfer.registryMutex, devId, resultCallback)
}
