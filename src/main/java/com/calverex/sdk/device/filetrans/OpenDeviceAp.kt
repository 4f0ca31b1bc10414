/*
 * Opens a device access point over BLE by handing the AP mutex, pending map and callback to
 * ensureLock, sending the payload with a 10000 ms ack timeout, then passing only failures to
 * dispatchFailure with that same mutex and map.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.APInfo
import java.io.IOException

/**
 * Ensure un lock, enregistre l’appel, lance l’envoi BLE, puis gère l’échec si nécessaire.
 */
internal suspend fun openDeviceAp(
    devId: String,
    resultCallback: IThingResultCallback<APInfo>,
    data: ByteArray,
) {
    ensureLock(
        pendingMap = FileTransfer.apPendingMap,
        mutex = FileTransfer.apMutex,
        devId = devId,
        callback = resultCallback,
    )
    val result = sendWithAck(devId = devId, payload = data, timeoutMillis = 10000L)
    // fallbackMessage is true only when the error is the "BLE send timeout" IOException raised by
    // awaitBleSendTimeout.
    result.onFailure { throwable ->
        dispatchFailure(
            devId = devId,
            errorCode = "16009",
            failureErrorCode = "16003",
            mutex = FileTransfer.apMutex,
            pendingMap = FileTransfer.apPendingMap,
            failureSink = resultCallback,
            fallbackMessage = (throwable as? IOException)?.message == "BLE send timeout",
        )
    }
}
