/*
 * Accumulates geofence settings (coordinates, address, radius and type) plus an optional condition
 * type and extra map, and build() turns them into a ConditionBase whose entity type and sub ids
 * are the companion's fixed values. The expression comes from GeofenceRule only when a geofence
 * type is set. The extra info falls back to a GeofenceExtra made from the stored location fields
 * when no usable map was supplied. Setters may be called in any order, and each build() reads the
 * fields as they are at that moment.
 */
package com.calverex.scene.core.protocol.b.usualimpl

import com.calverex.scene.core.bean.ConditionBase
import com.calverex.scene.core.enumerate.CondType
import com.calverex.scene.core.protocol.b.IConditionBuilder
import com.calverex.scene.core.protocol.expr.usualimpl.GeofenceRule
import com.calverex.scene.core.protocol.extra.usualimpl.GeofenceExtra

class GeofenceConditionBuilder : IConditionBuilder {
    private var extraInfo: Map<String, Any>? = null
    private var condType: CondType = CondType.EXPR_MATCH
    private var lat = 0.0
    private var lng = 0.0
    private var address: String = ""
    private var radius: Int = 0
    private var geofenceType: String = ""

    //deprecated; not in use
    @Deprecated("not in use")
    private var geofenceId: String = ""

    constructor(
        radius: Int,
        lat: Double,
        lng: Double,
        address: String,
        geofenceType: String
    ) : this() {
        this.radius = radius
        this.lat = lat
        this.lng = lng
        this.address = address
        this.geofenceType = geofenceType
    }

    constructor()

    override fun build(): Any {
        return ConditionBase().apply {
            // Entity id comes from the deprecated geofenceId field, which stays an empty string
            // unless setGeofenceId was called.
            this.entityId = geofenceId
            this.entityType = GeofenceConditionBuilder.entityType
            this.entitySubIds = GeofenceConditionBuilder.entitySubIds
            // An empty type leaves expr null; any other value yields a one-element list holding
            // the rule's expr.
            this.expr = if (geofenceType.isNotEmpty()) {
                mutableListOf(
                    GeofenceRule.newInstance(
                        geofenceType
                    ).expr
                )
            } else {
                null
            }
            this.condType = this@GeofenceConditionBuilder.condType.type
            // A caller's map is used only when it has entries: both null and
            // setExtraInfo(emptyMap()) fall back to a GeofenceExtra built from address, lat, lng
            // and radius, and only in that case do the location setters affect the result.
            if (this@GeofenceConditionBuilder.extraInfo.isNullOrEmpty()) {
                this.extraInfo = GeofenceExtra(address, lat, lng, radius).extra
            } else {
                this.extraInfo = this@GeofenceConditionBuilder.extraInfo
            }
        }
    }

    override fun <T : IConditionBuilder> setCondType(condType: CondType): T {
        this.condType = condType
        return this as T
    }

    override fun <T : IConditionBuilder> setExtraInfo(extraInfo: Map<String, Any>?): T {
        this@GeofenceConditionBuilder.extraInfo = extraInfo
        return this as T
    }

    fun setLat(lat: Double): GeofenceConditionBuilder {
        this.lat = lat
        return this
    }

    fun setLng(lng: Double): GeofenceConditionBuilder {
        this.lng = lng
        return this
    }

    fun setAddress(address: String): GeofenceConditionBuilder {
        this.address = address
        return this
    }

    fun setRadius(radius: Int): GeofenceConditionBuilder {
        this.radius = radius
        return this
    }

    fun setGeofenceType(type: String): GeofenceConditionBuilder {
        this.geofenceType = type
        return this
    }

    @Deprecated("not in use")
    fun setGeofenceId(geofenceId: String): GeofenceConditionBuilder {
        this.geofenceId = geofenceId
        return this
    }

    companion object DEFAULT {
        const val entityType: Int = 10
        const val entitySubIds: String = "condition"

        const val entityId = "geofenceId"

        const val entityName = "address"
    }
}
