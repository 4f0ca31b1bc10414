/*
 * Builds weather temperature extras: the unit, converted values and city name are always set, and
 * the original unit and scale only when non-null.
 */
package com.calverex.scene.core.protocol.extra.usualimpl.weather

import com.calverex.scene.core.protocol.extra.ExtraInfo

class TempExtra(
    tempUnit: String,
    convertTemp: Map<String,Int>,
    originTempUnit: String?,
    dpScale: Int?,
    cityName: String
): ExtraInfo() {

    init {

        extra["tempUnit"] = tempUnit
        extra["convertTemp"] = convertTemp

        // Skipping null leaves the key absent instead of storing null.
        originTempUnit?.run {
            extra["originTempUnit"] = originTempUnit
        }

        dpScale?.run {
            extra["dpScale"] = dpScale
        }

        extra["cityName"] = cityName
    }
}
