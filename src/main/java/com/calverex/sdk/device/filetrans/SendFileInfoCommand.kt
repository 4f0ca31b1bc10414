/*
 * Starts a file upload by reporting a Begin status to the current listener, then sending the
 * file-info payload to the current device with an 8000 ms ack timeout. Success continues through
 * dispatchProgress and failure through handleSendFailure, both given the same fileInfo.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import com.calverex.smart.sdk.device.filetrans.FileStatusInfo
import com.calverex.smart.sdk.device.filetrans.ReqType
import com.calverex.smart.sdk.device.filetrans.Status

/**
 * Envoie les informations du fichier à traiter. Notifie d’abord le début du transfert, puis lance
 * l’envoi BLE et gère la réussite ou l’échec.
 */
internal suspend fun sendFileInfoCommand(
    fileInfo: FileInfoModel,
    data: ByteArray,
) {
    // The Begin event fires before the send, so listeners see it even if the send then fails, and
    // the safe call skips it when no listener is set.
    currentListener()?.onFileTransfer(
        currentDevId(),
        FileStatusInfo().apply {
            status = Status.Begin
            fileId = fileInfo.fileId
            progress = 0
            fileSize = fileInfo.fileSize
            reqType = ReqType.PUT
            filePath = ""
            fileType = fileInfo.fileType
        },
    )
    L.i(
        "ThingFileTransfer",
        "Sending file info for device: fileId=${fileInfo.fileId}, fileSize=${fileInfo.fileSize}",
    )
    val result = sendWithAck(devId = currentDevId(), payload = data, timeoutMillis = 8000L)
    result.onSuccess {
        L.i(
            "ThingFileTransfer",
            "[publishTransparentDataAsync] File info sent: ${fileInfo.fileId}",
        )
        dispatchProgress(fileInfo)
    }.onFailure { throwable ->
        handleSendFailure(fileInfo, "[publishTransparentDataAsync] File info send failed: ${throwable.message}")
    }
}
