/*
 * Stores the given datapoint value as the "delayTime" entry of extra.
 */
package com.calverex.scene.core.protocol.extra.usualimpl

import com.calverex.scene.core.protocol.extra.ExtraInfo

class PirDeviceDpExtra(
    dpValue: String,
):ExtraInfo(){

    init {
        extra["delayTime"] = dpValue
    }

}
