/*
 * Packs a calculation type and time window, plus an optional max seconds, into the extra map.
 */
package com.calverex.scene.core.protocol.extra.usualimpl

import com.calverex.scene.core.protocol.extra.ExtraInfo

class DeviceCalculateDpExtra(
    calType: String,
    timeWindow: Long,
    maxSeconds: Long?=null,
):ExtraInfo(){

    init {
        extra["calType"] = calType
        extra["timeWindow"] = timeWindow
        // When maxSeconds is omitted, its key is left out rather than stored as null.
        maxSeconds?.let {
            extra["maxSeconds"] = maxSeconds
        }
    }

}
