/*
 * Condition creator under the key "sunriseset": it builds through the given builder, returns null
 * unless the result is an ICondition, and delegates verification entirely to the checker.
 */
package com.calverex.scene.core.protocol.c.usualimpl

import com.calverex.scene.core.model.ICondition
import com.calverex.scene.core.protocol.b.IBuilder
import com.calverex.scene.core.protocol.c.IConditionCreator
import com.calverex.scene.core.protocol.v.IChecker

/**
 * @description 相对时间条件构造器
 */
class SunRiseSetConditionCreator : IConditionCreator {

    override fun create(builder: IBuilder): ICondition? {
        return builder.build() as? ICondition
    }

    override fun type(): String {
        return "sunriseset"
    }

    override fun <T : ICondition> verify(c: IChecker<T>, t: T): Any? {
        return c.check(t)
    }
}
