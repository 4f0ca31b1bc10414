/*
 * Relays BLE upload events for one file to FileTransfer. Speed updates are stored there, while
 * progress and success are reported to its transferListener with the model's id, size and type,
 * and failures go to reportFailure. On success it launches uploadCompletion in FileTransfer's
 * scope, so the next step runs without blocking the callback.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.ble.api.DataCustomChannelSpeedListener
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import com.calverex.smart.sdk.device.filetrans.FileStatusInfo
import com.calverex.smart.sdk.device.filetrans.ReqType
import com.calverex.smart.sdk.device.filetrans.Status
import kotlinx.coroutines.launch

class FileUploadListener(private val model: FileInfoModel, private val filePath: String) :
    DataCustomChannelSpeedListener() {
    override fun onDataFinish(data: MutableMap<String, Any>?) {
        L.d("ThingFileTransfer", "sendBLE: onDataFinish")
    }

    override fun onFail(code: Int, msg: String) {
        L.d("ThingFileTransfer", "bleFileUpload failed: $code, $msg")
        // Failure code 0x3E94 is only logged and produces no failure report.
        if (code != 0x3E94) {
            FileTransfer.reportFailure(model, "bleFileUpload failed: $code, $msg")
        }
    }

    override fun onProgress(percent: Int) {
        L.d("ThingFileTransfer", "sendBLE: progress: $percent, speed:${FileTransfer.currentSpeed}")
        // Progress events reuse the speed that onSpeed last stored through updateSpeed rather than
        // measuring it here.
        FileTransfer.transferListener?.onFileTransfer(
            FileTransfer.devId,
            FileStatusInfo().apply {
                status = Status.Working
                fileId = model.fileId
                progress = percent
                fileSize = model.fileSize
                reqType = ReqType.PUT
                // The qualified this picks the listener's filePath, because a bare filePath inside
                // apply refers to the FileStatusInfo property.
                filePath = this@FileUploadListener.filePath
                fileType = model.fileType
                speed = FileTransfer.currentSpeed
            },
        )
    }

    override fun onSpeed(speed: Int) {
        L.d("ThingFileTransfer", "sendBLE: speed: $speed")
        FileTransfer.updateSpeed(speed)
    }

    override fun onSuccess(json: String) {
        L.i("ThingFileTransfer", "bleFileUpload success: ${model.fileId}")
        FileTransfer.transferListener?.onFileTransfer(
            FileTransfer.devId,
            FileStatusInfo().apply {
                status = Status.Success
                fileId = model.fileId
                // Success always reports progress 100 and sets no speed, unlike progress events.
                progress = 100
                fileSize = model.fileSize
                reqType = ReqType.PUT
                filePath = this@FileUploadListener.filePath
                fileType = model.fileType
            },
        )
        FileTransfer.scope.launch { FileTransfer.uploadCompletion() }
    }
}
