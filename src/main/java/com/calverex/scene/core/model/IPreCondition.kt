package com.calverex.scene.core.model

/**
 * A rule's precondition (e.g. "timeCheck" with its expression map).
 */
interface IPreCondition {

    /**
     * Here condType is a non-null String key, unlike ICondition's nullable Int.
     */
    fun condType(): String

    fun expr(): Map<String, String>?

    fun id(): String?
}
