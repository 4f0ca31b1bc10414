/*
 * Builds a three-element rule of "$" plus the property key, the operator and the value, with no
 * "$dp" form. The operator and value are stored as given. StructRule groups several of these.
 */
package com.calverex.scene.core.protocol.expr.usualimpl

import com.calverex.scene.core.protocol.expr.Rule

/**
 * property expression
 */
class StructPropertyRule private constructor(propertyKey: String, operator: String, propertyValue: Any) : Rule() {

    init {
        expr.clear()
        expr.add("\$${propertyKey}")
        expr.add(operator)
        expr.add(propertyValue)
    }

    companion object {
        /**
         * constructing property rule.
         */
        fun newInstance(key: String, operator: String, value: Any): StructPropertyRule {
            return StructPropertyRule(key, operator, value)
        }
    }
}
