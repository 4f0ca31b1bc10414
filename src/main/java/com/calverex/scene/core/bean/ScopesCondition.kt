/*
 * An abstract ICondition that forwards each of its ICondition getters to a wrapped ConditionBase.
 * Subclasses add the IScopesExt<T> side. Because condition is an open var, swapping or overriding
 * it redirects every getter to the new condition's values.
 */
package com.calverex.scene.core.bean

import com.calverex.scene.core.model.ICondition
import com.calverex.scene.core.model.IScopesExt
import java.io.Serializable

abstract class ScopesCondition<T>(open var condition: ConditionBase): ICondition, Serializable,
    IScopesExt<T> {

    override fun condType(): Int? {
        return condition.condType()
    }

    override fun duration(): String? {
        return condition.duration()
    }

    override fun entityId(): String? {
        return condition.entityId()
    }

    override fun entitySubIds(): String? {
        return condition.entitySubIds()
    }

    override fun entityType(): Int {
        return condition.entityType()
    }

    override fun expr(): List<Any>? {
        return condition.expr()
    }

    override fun extraInfo(): Map<String, Any>? {
        return condition.extraInfo()
    }

    override fun id(): String? {
        return condition.id()
    }
}
