/*
 * Wraps a single dpId-to-percent pair in a nested map under the "percent" key.
 */
package com.calverex.scene.core.protocol.extra.usualimpl

import com.calverex.scene.core.protocol.extra.ExtraInfo

class DeviceDpPercentExtra(
    dpId: String,
    percent: String,
):ExtraInfo(){

    init {
        extra["percent"] = mapOf(dpId to percent)
    }

}
