/*
 * Removes a device's callbacks from FileTransfer's shared callback map under the registry mutex.
 */
package com.calverex.sdk.device.filetrans

/**
 * 注销回调映射
 */
internal suspend fun unregisterCallbacks(devId: String) {
    FileTransfer.unregister(FileTransfer.callbackMap, FileTransfer.registryMutex, devId)
}
