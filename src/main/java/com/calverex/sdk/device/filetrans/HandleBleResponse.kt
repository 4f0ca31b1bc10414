package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.ble.api.DeviceDataBean
import com.calverex.smart.android.common.utils.L

/**
 * Gère la réponse BLE. Analyse le type de message et transmet le contenu au bon traitement selon la
 * commande reçue.
 */
internal suspend fun handleBleResponse(
    deviceDataBean: DeviceDataBean?,
    deviceId: String,
) {
    deviceDataBean?.let { dataBean ->
        L.d(
            "ThingFileTransfer",
            "Received BLE response for device $deviceId: ${dataBean.data}",
        )
        // The first two bytes form a big-endian unsigned type, e.g. 0x80, 0x03 give 0x8003. Data
        // under two bytes makes copyOfRange throw.
        val type = (((dataBean.data.copyOfRange(0, 2)[0].toInt() and 255) shl 8)
            or ((dataBean.data.copyOfRange(0, 2)[1].toInt() and 255) shl 0))
        // Other types and a null bean are dropped silently.
        if (type == 0x8003) {
            2.let { start ->
                val payload = dataBean.data.copyOfRange(start, dataBean.data.size)
                dispatchBleResponse(payload, deviceId)
            }
        }
    }
}
