/*
 * Puts the city name and the wind speed unit into the extra map, and both are always present.
 */
package com.calverex.scene.core.protocol.extra.usualimpl.weather

import com.calverex.scene.core.protocol.extra.ExtraInfo

class WindSpeedExtra(
    cityName: String,
    windSpeedUnit: String,
):ExtraInfo(){

    init {
        extra["cityName"] = cityName
        extra["windSpeedUnit"] = windSpeedUnit
    }

}
