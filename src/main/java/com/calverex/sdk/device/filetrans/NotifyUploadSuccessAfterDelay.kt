package com.calverex.sdk.device.filetrans

import kotlinx.coroutines.delay

/**
 * Notifie le succès après un délai court. Attend puis déclenche la notification de succès
 * du téléversement.
 */
internal suspend fun notifyUploadSuccessAfterDelay() {
    delay(800L)
    // currentUploadInfo() is read after the 800 ms wait, not before it.
    notifyUploadSuccess(currentUploadInfo())
}
