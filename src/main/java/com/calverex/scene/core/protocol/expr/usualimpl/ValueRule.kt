/*
 * Builds a numeric comparison rule: a variable reference, the given operator string and an Int
 * value. The reference is "$dp" plus the key for DEVICE, or "$" plus the key for WEATHER, the
 * default.
 */
package com.calverex.scene.core.protocol.expr.usualimpl

import com.calverex.scene.core.enumerate.ExprType
import com.calverex.scene.core.protocol.expr.Rule

/**
 * numeric rule
 */
class ValueRule @JvmOverloads private constructor(type: String, operator: String, value: Int, exprType: ExprType = ExprType.WEATHER) : Rule() {

    init {
        expr.clear()

        when (exprType) {
            ExprType.DEVICE -> {
                expr.add("\$dp${type}")
            }

            ExprType.WEATHER -> {
                expr.add("\$${type}")
            }

            else -> {
            }
        }
        // The operator is stored unchecked, so ">" with key "temp" and 25 gives ["$temp",">",25].
        expr.add(operator)
        expr.add(value)
    }

    companion object {
        /**
         * constructing value rule.
         */
        @JvmOverloads
        fun newInstance(key: String, operator: String, value: Int, exprType: ExprType = ExprType.WEATHER): ValueRule {
            return ValueRule(key, operator, value,exprType)
        }

    }
}
