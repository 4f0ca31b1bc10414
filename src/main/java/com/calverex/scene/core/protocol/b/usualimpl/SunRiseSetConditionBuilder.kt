/*
 * Turns a city id, a sun type and a minute count into a ConditionBase whose entity id, type and
 * sub ids are the companion's fixed values. SunSetRiseRule produces the expression only once a sun
 * type is present. The condition type defaults to EXPR_MATCH, and the extra map passes through
 * unchanged.
 */
package com.calverex.scene.core.protocol.b.usualimpl

import com.calverex.scene.core.bean.ConditionBase
import com.calverex.scene.core.enumerate.CondType
import com.calverex.scene.core.protocol.b.IConditionBuilder
import com.calverex.scene.core.protocol.expr.usualimpl.SunSetRiseRule

class SunRiseSetConditionBuilder : IConditionBuilder {
    private var cityId: String = ""
    private var sunType: SunSetRiseRule.SunType? = null
    private var minutes: Int = 0
    private var extraInfo: Map<String, Any>? = null
    private var condType: CondType = CondType.EXPR_MATCH

    constructor(cityId: String, sunType: SunSetRiseRule.SunType, minutes: Int) : this() {
        this.cityId = cityId
        this.sunType = sunType
        this.minutes = minutes
    }

    constructor()

    override fun build(): Any {
        return ConditionBase().apply {
            // Entity id and sub ids are set from the same constant string.
            this.entityId = SunRiseSetConditionBuilder.entityId
            this.entityType = SunRiseSetConditionBuilder.entityType
            this.entitySubIds = SunRiseSetConditionBuilder.entitySubIds
            // Without a sun type, the let block is skipped and expr is never assigned. Once a sun
            // type exists, an empty cityId and zero minutes are still passed to the rule as they
            // are.
            this@SunRiseSetConditionBuilder.sunType?.let {
                this.expr = SunSetRiseRule.newInstance(cityId, it, minutes).expr
            }
            // Only the enum's type value is stored on the result.
            this.condType = this@SunRiseSetConditionBuilder.condType.type
            this.extraInfo = this@SunRiseSetConditionBuilder.extraInfo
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

    fun setCityId(cityId: String): SunRiseSetConditionBuilder {
        this.cityId = cityId
        return this
    }

    fun setSunType(sunType: SunSetRiseRule.SunType): SunRiseSetConditionBuilder {
        this.sunType = sunType
        return this
    }

    fun setMinutes(minutes: Int): SunRiseSetConditionBuilder {
        this.minutes = minutes
        return this
    }

    companion object DEFAULT {
        const val entityType = 16
        const val entitySubIds = "sunsetriseTimer"

        const val entityId = "sunsetriseTimer"

        const val entityName = "cityName"
    }
}
