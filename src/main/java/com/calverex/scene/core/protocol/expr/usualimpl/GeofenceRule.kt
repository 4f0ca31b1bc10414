/*
 * Builds the rule ["$action", "==", geoType], which matches the given geofence action string;
 * newInstance is the only way to construct it.
 */
package com.calverex.scene.core.protocol.expr.usualimpl

import com.calverex.scene.core.protocol.expr.Rule

/**
 * Geofence rule
 */
class GeofenceRule private constructor(geoType: String) : Rule() {

    init {
        expr.clear()
        expr.add("\$action")
        expr.add("==")
        expr.add(geoType)
    }

    companion object {

        fun newInstance(type :String): GeofenceRule {
            return GeofenceRule(type)
        }
    }
}
