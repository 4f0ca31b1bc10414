/*
 * Stores a geofence's address as geotitle, its center as a nested latitude/longitude map, and its
 * radius.
 */
package com.calverex.scene.core.protocol.extra.usualimpl

import com.calverex.scene.core.protocol.extra.ExtraInfo

class GeofenceExtra(
    address: String,
    lat: Double,
    lng: Double,
    radius: Int
):ExtraInfo(){

    init {
        extra["geotitle"] = address
        extra["center"] = mapOf("latitude" to lat, "longitude" to lng)
        extra["radius"] = radius
    }

}
