/*
 * Builds a rule list of a variable reference, "==" and the chosen enum value as a string. The
 * reference is "$dp" plus the key for DEVICE, or "$" plus the key for WEATHER, the default.
 * Construction goes only through newInstance.
 */
package com.calverex.scene.core.protocol.expr.usualimpl

import com.calverex.scene.core.enumerate.ExprType
import com.calverex.scene.core.protocol.expr.Rule

/**
 * enum rule
 */
class EnumRule @JvmOverloads private constructor(type: String, chooseValue: String, exprType: ExprType = ExprType.WEATHER) : Rule() {

    init {
        expr.clear()
        // For example, key "weather" with WEATHER gives ["$weather","==",value]; any other
        // ExprType leaves out the reference.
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
        expr.add(chooseValue)
    }

    companion object {

        @JvmOverloads
        fun newInstance(key: String, chooseValue: String, exprType: ExprType = ExprType.WEATHER): EnumRule {
            return EnumRule(key, chooseValue, exprType)
        }
    }
}
