package com.calverex.scene.core.protocol.expr.usualimpl

import com.calverex.scene.core.protocol.expr.Rule

/**
 * An expression for a structure
 */
class StructRule private constructor(properties: List<StructPropertyRule>) : Rule() {

    init {
        expr.clear()
        // The property rules' own list objects are nested, not copied, so two properties give
        // [[...],[...]] and an empty input leaves expr empty.
        expr.addAll(properties.map { it.expr })
    }

    companion object {
        /**
         * construct object.
         */
        fun newInstance(propertyList: List<StructPropertyRule>): StructRule {
            return StructRule(propertyList)
        }
    }
}
