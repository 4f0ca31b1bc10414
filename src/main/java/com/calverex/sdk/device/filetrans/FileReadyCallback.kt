/*
 * Handles the device's reply to a file-ready request for one file, passing the same model either
 * to FileTransfer.onFileReady or to reportFailure.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import com.calverex.smart.sdk.device.filetrans.FileResponse

class FileReadyCallback(private val model: FileInfoModel) :
    IThingResultCallback<List<FileResponse>> {
    override fun onSuccess(data: List<FileResponse>) {
        // Success needs exactly one response with code zero; an empty list or a nonzero code
        // fails, and getOrNull keeps the empty case from throwing.
        if ((data.size == 1) && data[0].code == 0x00.toByte()) {
            FileTransfer.onFileReady(model)
        } else {
            FileTransfer.reportFailure(
                model,
                "[publishTransparentDataAsync] File ready failed: ${model.fileName}, code: ${data.getOrNull(0)?.code}",
            )
        }
    }

    override fun onError(errorCode: String, errorMessage: String) {
        FileTransfer.reportFailure(
            model,
            "[publishTransparentDataAsync] File ready error: $errorCode, $errorMessage",
        )
    }
}
