package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.common.utils.L
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import java.io.IOException
import kotlin.coroutines.resume

/**
 * Fournit un compteur de timeout pour s’assurer qu’une communication BLE ne reste pas bloquée
 * indéfiniment.
 */
internal suspend fun awaitBleSendTimeout(
    timeoutMillis: Long,
    continuation: CancellableContinuation<Result<Unit>>,
    deviceId: String,
) {
    delay(timeoutMillis)
    // The continuation may already be resumed or cancelled; resuming only while active avoids a
    // second resume, which would throw.
    if (continuation.isActive) {
        L.e(
            "ThingFileTransfer",
            "BLE send timeout for device $deviceId",
        )
        // The failure is delivered as a Result value, not thrown at the resume point
        continuation.resume(Result.failure(IOException("BLE send timeout")))
    }
}
