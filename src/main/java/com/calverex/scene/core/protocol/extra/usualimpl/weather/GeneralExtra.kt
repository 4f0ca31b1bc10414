/*
 * Puts the city name alone into the extra map under "cityName".
 */
package com.calverex.scene.core.protocol.extra.usualimpl.weather

import com.calverex.scene.core.protocol.extra.ExtraInfo

class GeneralExtra(cityName: String):ExtraInfo(){
    init {
        extra["cityName"] = cityName
    }
}
