/*
 * Keyed "notifier", create() returns the builder's result as an IAction or null otherwise, and
 * verify() returns the checker's verdict on the action without adding checks.
 */
package com.calverex.scene.core.protocol.c.usualimpl

import com.calverex.scene.core.model.IAction
import com.calverex.scene.core.protocol.b.IBuilder
import com.calverex.scene.core.protocol.c.IActionCreator
import com.calverex.scene.core.protocol.v.IChecker

/**
 * @description 通知任务构造器
 */
class NotifyActionCreator : IActionCreator {

    override fun create(builder: IBuilder): IAction? {
        return builder.build() as? IAction
    }

    override fun type(): String {
        return "notifier"
    }

    override fun <T : IAction> verify(c: IChecker<T>, a: T): Any? {
        return c.check(a)
    }
}
