package com.calverex.scene.core.enumerate

/**
 * How a condition's expression is matched: the whole expression, or the data point alone
 * (raw and string data points).
 */
enum class CondType(val type: Int) {
    /**
     * type is the Int form; ICondition.condType() hands back an Int, not this enum.
     */
    EXPR_MATCH(1),
    SIMPLE_MATCH(2)
}
