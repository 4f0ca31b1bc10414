/*
 * A mutable, serializable action record whose IAction getters return its public fields directly,
 * so any field a caller sets is seen at once through the interface. Every field starts null, so
 * each getter may return null until it is filled. ScopesAction wraps an instance of this class and
 * forwards its getters to it.
 */
package com.calverex.scene.core.bean

import com.calverex.scene.core.model.IAction
import java.io.Serializable

open class ActionBase: IAction, Serializable {
    var actionExecutor: String? = null
    var actionStrategy:String? =null
    var entityId: String? = null
    var executorProperty: Map<String, Any>? = null
    var extraProperty: Map<String, Any>? = null
    var id: String? = null
    var orderNum: Int? = null
    var ruleId: String? = null

    override fun actionExecutor(): String? {
        return actionExecutor
    }
    override fun actionStrategy(): String? {
        return actionStrategy
    }


    override fun entityId(): String? {
        return entityId
    }

    override fun executorProperty(): Map<String, Any>? {
        return executorProperty
    }

    override fun extraProperty(): Map<String, Any>? {
        return extraProperty
    }

    override fun id(): String? {
       return id
    }

    override fun orderNum(): Int? {
        return orderNum
    }

    override fun ruleId(): String? {
        return ruleId
    }
}
