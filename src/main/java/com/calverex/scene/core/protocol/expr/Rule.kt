package com.calverex.scene.core.protocol.expr

/**
 * Include equality expressions and rules
 */
abstract class Rule {

    /**
     * Rule subclasses rebuild this list in their init blocks, usually as operand, operator, value;
     * it is public and mutable afterwards.
     */
    var expr: MutableList<Any> = ArrayList(3)
}
