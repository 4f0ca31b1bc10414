package com.calverex.scene.core.model

/**
 * A scene condition as the cloud holds it; ConditionBase and ScopesCondition implement it.
 */
interface ICondition {

    /**
     * Every getter but entityType() is nullable; entityType() always gives an Int.
     */
    fun condType(): Int?

    fun duration(): String?

    fun entityId(): String?

    fun entitySubIds(): String?

    fun entityType(): Int

    fun expr(): List<Any>?

    fun extraInfo(): Map<String, Any>?

    fun id(): String?
}
