/*
 * An abstract IAction that forwards each of its IAction getters to a wrapped ActionBase.
 * Subclasses supply the IScopesExt<T> side and reuse the data of an existing action. Because
 * action is an open var, replacing or overriding it changes what all these getters return
 * afterwards.
 */
package com.calverex.scene.core.bean

import com.calverex.scene.core.model.IAction
import com.calverex.scene.core.model.IScopesExt
import java.io.Serializable

abstract class ScopesAction<T>(open var action: ActionBase): IAction, Serializable,
    IScopesExt<T> {

    override fun actionExecutor(): String? {
        return action.actionExecutor()
    }
    override fun actionStrategy(): String? {
        return action.actionStrategy()
    }

    override fun entityId(): String? {
        return action.entityId()
    }

    override fun executorProperty(): Map<String, Any>? {
        return action.executorProperty()
    }

    override fun extraProperty(): Map<String, Any>? {
        return action.extraProperty()
    }

    override fun id(): String? {
        return action.id()
    }

    override fun orderNum(): Int? {
        return action.orderNum()
    }

    override fun ruleId(): String? {
        return action.ruleId()
    }
}
