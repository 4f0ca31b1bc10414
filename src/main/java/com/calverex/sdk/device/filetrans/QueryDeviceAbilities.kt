/*
 * Queries device capabilities over BLE with the ability mutex and pending map: ensureLock receives
 * them with the callback before the send, sendWithAck waits up to 6000 ms for an ack, and a failed
 * result goes to dispatchFailure with the same mutex and map.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.sdk.device.filetrans.DeviceCapabilities
import java.io.IOException

/**
 * Interroge les fonctionnalités du device. Vérifie la concurrence, lance l’envoi BLE et traite un
 * éventuel échec.
 */
internal suspend fun queryDeviceAbilities(
    devId: String,
    resultCallback: IThingResultCallback<DeviceCapabilities>,
    data: ByteArray,
) {
    ensureLock(
        pendingMap = FileTransfer.abilityPendingMap,
        mutex = FileTransfer.abilityMutex,
        devId = devId,
        callback = resultCallback,
    )
    val result = sendWithAck(devId = devId, payload = data, timeoutMillis = 6000L)
    // A timeout IOException from awaitBleSendTimeout sets fallbackMessage true, and any other
    // error sets it false.
    result.onFailure { throwable ->
        dispatchFailure(
            devId = devId,
            errorCode = "16007",
            failureErrorCode = "16001",
            mutex = FileTransfer.abilityMutex,
            pendingMap = FileTransfer.abilityPendingMap,
            failureSink = resultCallback,
            fallbackMessage = (throwable as? IOException)?.message == "BLE send timeout",
        )
    }
}
