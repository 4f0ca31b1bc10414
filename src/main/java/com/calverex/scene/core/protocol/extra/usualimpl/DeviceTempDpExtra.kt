/*
 * Records a temperature datapoint's display unit, original unit, scale and converted-value map in
 * the extra map, always setting all four keys.
 */
package com.calverex.scene.core.protocol.extra.usualimpl

import com.calverex.scene.core.protocol.extra.ExtraInfo

class DeviceTempDpExtra(
    tempUnit: String,
    originTempUnit: String,
    dpScale: Int,
    convertTemp: Map<String, Int>,
):ExtraInfo(){

    init {
        extra["tempUnit"] = tempUnit
        extra["originTempUnit"] = originTempUnit
        extra["dpScale"] = dpScale
        extra["convertTemp"] = convertTemp
    }

}
