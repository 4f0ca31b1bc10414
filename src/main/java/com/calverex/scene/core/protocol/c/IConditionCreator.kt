/*
 * Makes an ICondition from a builder (or null), gives the creator's type key, and runs a checker
 * over a built condition.
 */
package com.calverex.scene.core.protocol.c

import com.calverex.scene.core.model.ICondition
import com.calverex.scene.core.protocol.b.IBuilder
import com.calverex.scene.core.protocol.v.IChecker

interface IConditionCreator {

    fun create(builder: IBuilder): ICondition?

    fun type(): String

    fun <T : ICondition> verify(c: IChecker<T>, t: T): Any?
}
