/*
 * Builds a rule list of a variable reference, "==" and a Boolean flag. The reference is "$dp" plus
 * the key for DEVICE, or "$" plus the key for WEATHER, which is the default.
 */
package com.calverex.scene.core.protocol.expr.usualimpl

import com.calverex.scene.core.enumerate.ExprType
import com.calverex.scene.core.protocol.expr.Rule

/**
 * Bool type
 */
class BoolRule @JvmOverloads private constructor(type: String, isTrue: Boolean, exprType: ExprType = ExprType.WEATHER) : Rule() {

    init {
        expr.clear()
        // Any other ExprType adds no reference, so the list starts with "==".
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
        expr.add("==")
        expr.add(isTrue)
    }

    companion object {

        @JvmOverloads
        fun newInstance(key: String, isTrue: Boolean, exprType: ExprType = ExprType.WEATHER): BoolRule {
            return BoolRule(key, isTrue, exprType)
        }
    }
}
