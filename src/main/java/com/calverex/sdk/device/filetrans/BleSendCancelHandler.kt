package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.common.utils.L
import kotlinx.coroutines.Job

/**
 * Gestionnaire d’annulation Quand l’envoi Bluetooth est annulé, arrête le timeout associé.
 */
internal class BleSendCancelHandler(
    private val deviceId: String,
    private val timeoutJob: Job,
) : (Throwable?) -> Unit {

    /**
     * Appelé quand l’envoi est annulé Arrête le timeout pour éviter une erreur ultérieure.
     */
    override fun invoke(cause: Throwable?) {
        L.d(
            "ThingFileTransfer",
            "BLE send cancelled for device $deviceId",
        )
        // The cause is ignored, so any cancellation stops the timeout and no timeout is logged or
        // resumed later.
        timeoutJob.cancel()
    }
}
