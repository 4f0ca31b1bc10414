/*
 * Builds a rule that holds only a variable reference, with no operator or value. The reference is
 * "$dp" plus the key for DEVICE, or "$" plus the key for WEATHER, the default.
 */
package com.calverex.scene.core.protocol.expr.usualimpl

import com.calverex.scene.core.enumerate.ExprType
import com.calverex.scene.core.protocol.expr.Rule

/**
 * A rule holding only the variable reference
 */
class RawRule @JvmOverloads private constructor(type: String, exprType: ExprType = ExprType.WEATHER) : Rule() {

    init {
        expr.clear()
        // For DEVICE or WEATHER the list has exactly one element; any other ExprType leaves it
        // empty.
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
    }

    companion object {

        @JvmOverloads
        fun newInstance(key: String, exprType: ExprType = ExprType.WEATHER): RawRule {
            return RawRule(key, exprType)
        }
    }
}
