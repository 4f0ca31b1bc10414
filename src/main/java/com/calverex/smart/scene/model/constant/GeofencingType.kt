/*
 * Geofence events and states, each paired with a lowercase string type.
 */
package com.calverex.smart.scene.model.constant

enum class GeofencingType(val type: String) {
    GEOFENCING_TYPE_ENTER("enter"),
    GEOFENCING_TYPE_EXIT("exit"),
    GEOFENCING_TYPE_INSIDE("inside"),
    GEOFENCING_TYPE_OUTSIDE("outside")
}
