/*
 * Builds a rule whose left side is a nested list: a device-point equality, "condCalculate" and
 * "$calObj"; the whole is then compared "==" to true. For example, key "3" and value 1 give
 * [[["$dp3","==",1],"condCalculate","$calObj"],"==",true].
 */
package com.calverex.scene.core.protocol.expr.usualimpl

import com.calverex.scene.core.protocol.expr.Rule

/**
 * calculate rule
 */
class CalculateRule private constructor(type: String, chooseValue: Any) : Rule() {

    init {
        expr.clear()
        expr.add(ArrayList<Any>().also {
            it.add(listOf("\$dp${type}", "==", chooseValue))
            it.add("condCalculate")
            it.add("\$calObj")
        })
        expr.add("==")
        expr.add(true)
    }

    companion object {

        fun newInstance(key: String, chooseValue: Any): CalculateRule {
            return CalculateRule(key, chooseValue)
        }
    }
}
