/*
 * A mutable, serializable condition record that implements ICondition by returning its public
 * fields directly. Every field starts null except entityType. That field is non-nullable and
 * defaults to 0, so entityType() returns 0 rather than null when it is unset. ScopesCondition
 * wraps an instance of this class and forwards its getters to it.
 */
package com.calverex.scene.core.bean

import com.calverex.scene.core.model.ICondition
import java.io.Serializable

open class ConditionBase: ICondition, Serializable {
    var condType: Int? = null
    var duration: String? = null
    var entityId: String? = null
    var entitySubIds: String? = null
    var entityType: Int = 0
    var expr: List<Any>? = null
    var extraInfo: Map<String, Any>? = null
    var id: String? = null

    override fun condType(): Int? {
        return condType
    }

    override fun duration(): String? {
        return duration
    }

    override fun entityId(): String? {
        return entityId
    }

    override fun entitySubIds(): String? {
        return entitySubIds
    }

    override fun entityType(): Int {
        return entityType
    }

    override fun expr(): List<Any>? {
        return expr
    }

    override fun extraInfo(): Map<String, Any>? {
        return extraInfo
    }

    override fun id(): String? {
        return id
    }
}
