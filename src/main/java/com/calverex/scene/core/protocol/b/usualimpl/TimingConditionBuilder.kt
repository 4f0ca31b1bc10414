/*
 * Collects a time zone id plus loops, time and date strings, and turns them into a timer
 * ConditionBase whose entity id, type and sub ids are the companion's fixed values. Unlike the sun
 * and geofence builders, build() always creates the expression, handing every field to TimerRule
 * as it stands.
 */
package com.calverex.scene.core.protocol.b.usualimpl

import com.calverex.scene.core.bean.ConditionBase
import com.calverex.scene.core.enumerate.CondType
import com.calverex.scene.core.protocol.b.IConditionBuilder
import com.calverex.scene.core.protocol.expr.usualimpl.TimerRule

class TimingConditionBuilder : IConditionBuilder {
    /**
     * Only the time zone may be null; the other strings start out empty.
     */
    private var timeZoneId: String? = null
    private var loops: String = ""
    private var time: String = ""
    private var date: String = ""
    private var condType: CondType = CondType.EXPR_MATCH
    private var extraInfo: Map<String, Any>? = null

    constructor(timeZoneId: String?, loops: String, time: String, date: String) : this() {
        this.timeZoneId = timeZoneId
        this.loops = loops
        this.time = time
        this.date = date
    }

    constructor()

    override fun build(): Any {
        return ConditionBase().apply {
            this.entityId = TimingConditionBuilder.entityId
            this.entityType = TimingConditionBuilder.entityType
            this.entitySubIds = TimingConditionBuilder.entitySubIds
            // This runs even on a fresh builder, in which case TimerRule receives a null zone and
            // three empty strings.
            this.expr = TimerRule.newInstance(timeZoneId, loops, time, date).expr
            this.condType = this@TimingConditionBuilder.condType.type
            // The extra map is copied as given with no fallback, so null stays null.
            this.extraInfo = this@TimingConditionBuilder.extraInfo
        }
    }

    override fun <T : IConditionBuilder> setCondType(condType: CondType): T {
        this.condType = condType
        return this as T
    }

    override fun <T : IConditionBuilder> setExtraInfo(extraInfo: Map<String, Any>?): T {
        this.extraInfo = extraInfo
        return this as T
    }

    /**
     * Accepts null, which returns the zone to its initial state.
     */
    fun setTimeZoneId(zoneId: String?): TimingConditionBuilder {
        this.timeZoneId = zoneId
        return this
    }

    fun setLoops(loops: String): TimingConditionBuilder {
        this.loops = loops
        return this
    }

    fun setTime(time: String): TimingConditionBuilder {
        this.time = time
        return this
    }

    fun setDate(date: String): TimingConditionBuilder {
        this.date = date
        return this
    }

    companion object DEFAULT {
        const val entityId: String = "timer"
        const val entityType: Int = 6
        const val entitySubIds: String = "timer"
    }
}
