/*
 * Makes an IAction from a builder (or null), gives the creator's type key, and runs a checker over
 * a built action.
 */
package com.calverex.scene.core.protocol.c

import com.calverex.scene.core.model.IAction
import com.calverex.scene.core.protocol.b.IBuilder
import com.calverex.scene.core.protocol.v.IChecker

interface IActionCreator {

    fun create(builder: IBuilder): IAction?

    fun type(): String

    fun <T : IAction> verify(c: IChecker<T>, a: T): Any?
}
