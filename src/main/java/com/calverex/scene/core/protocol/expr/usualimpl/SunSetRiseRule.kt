/*
 * Builds a rule holding one map with the city id, the minute offset keyed by the sun type's name,
 * and that same name again under "type".
 */
package com.calverex.scene.core.protocol.expr.usualimpl

import com.calverex.scene.core.protocol.expr.Rule

/**
 * Sunrise and sunset
 *
 */
class SunSetRiseRule private constructor(cityId: String, type: SunType, minutes: Int) : Rule() {

    init {
        expr.clear()
        HashMap<String, Any>().also {
            it["cityId"] = cityId
            // For example, SUNSET with 30 gives {"cityId": id, "sunset": 30, "type": "sunset"}.
            it[type.sunType] = minutes
            it["type"] = type.sunType
            expr.add(it)
        }
    }

    /**
     * Sun time type
     */
    enum class SunType(val sunType: String) {
        SUNRISE("sunrise"),
        SUNSET("sunset");
    }

    companion object {

        fun newInstance(cityId: String, type: SunType, minutes: Int): SunSetRiseRule {
            return SunSetRiseRule(cityId, type, minutes)
        }
    }
}
