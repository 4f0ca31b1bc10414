package com.calverex.scene.core.model

/**
 * A scene action as the cloud holds it; ActionBase and ScopesAction implement it.
 */
interface IAction {

    /**
     * Every getter is nullable, so callers must handle a bean lacking any field.
     */
    fun actionExecutor(): String?

    fun actionStrategy(): String?

    fun entityId(): String?

    fun executorProperty(): Map<String, Any>?

    fun extraProperty(): Map<String, Any>?

    fun id(): String?

    fun orderNum(): Int?

    fun ruleId(): String?
}
