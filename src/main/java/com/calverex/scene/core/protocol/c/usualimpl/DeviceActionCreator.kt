/*
 * Action creator keyed "device": create() casts the builder's output to IAction and gives null on
 * a mismatch, while verify() returns whatever the checker reports for the action.
 */
package com.calverex.scene.core.protocol.c.usualimpl

import com.calverex.scene.core.model.IAction
import com.calverex.scene.core.protocol.b.IBuilder
import com.calverex.scene.core.protocol.c.IActionCreator
import com.calverex.scene.core.protocol.v.IChecker

/*
 * @description 单设备任务构造器
 */
class DeviceActionCreator : IActionCreator {

    override fun create(builder: IBuilder): IAction? {
        return builder.build() as? IAction
    }

    override fun type(): String {
        return "device"
    }

    override fun <T : IAction> verify(c: IChecker<T>, a: T): Any? {
        return c.check(a)
    }
}
