/*
 * Stops a BLE file transfer by draining the pending file queue and reporting each drained file as
 * failed with zero progress. It then sends the stop data to the device with a 6000 ms timeout. A
 * failed send reports an error through notifyTransferError, and a successful send registers
 * resultCallback in the shared callback map.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.FileResponse
import com.calverex.smart.sdk.device.filetrans.FileStatusInfo
import com.calverex.smart.sdk.device.filetrans.ReqType
import com.calverex.smart.sdk.device.filetrans.Status
import java.io.IOException

internal suspend fun stopBleChannel(
    devId: String,
    data: ByteArray,
    resultCallback: IThingResultCallback<List<FileResponse>>?,
) {
    // Copying before clearing lets the loop run over a fixed list while the shared queue is
    // emptied.
    val fileList = FileTransfer.pendingFiles.toList()
    FileTransfer.pendingFiles.clear()

    // 遍历所有待发送的文件项, 通知所有文件传输失败状态
    for (model in fileList) {
        FileTransfer.transferListener?.onFileTransfer(
            devId,
            FileStatusInfo().apply {
                status = Status.Failure
                fileId = model.fileId
                fileSize = model.fileSize
                reqType = ReqType.PUT
                fileType = model.fileType
                progress = 0
            },
        )
    }
    FileTransfer.sendTransparentData(devId, data, 6000L, false)
        .onFailure { exception ->
            L.e("ThingFileTransfer", "stopTransportFiles: BLE channel exception, error: ${exception.message}")
            FileTransfer.notifyTransferError(
                devId,
                "16012",
                "16006",
                FileTransfer.registryMutex,
                FileTransfer.callbackMap,
                resultCallback,
                isBleTimeout = exception is IOException && exception.message == "BLE send timeout",
            )
        }
        .onSuccess {
            L.d("ThingFileTransfer", "stopTransportFiles: BLE channel, registerCallback.")
            FileTransfer.registerCallbacks(FileTransfer.callbackMap, FileTransfer.registryMutex, devId, resultCallback)
        }

    L.i("ThingFileTransfer", "stopTransportFiles: BLE channel, cancelling remaining tasks.")
}
