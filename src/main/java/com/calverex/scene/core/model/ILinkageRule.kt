/*
 * Read-only view of a linkage rule: its identity, type and matching fields, its enabled flag, and
 * nullable lists of preconditions, conditions, status conditions and actions.
 */
package com.calverex.scene.core.model

interface ILinkageRule {

    fun id(): String?

    fun uid(): String?

    fun ownerId(): String?

    fun attribute(): Int?

    fun ruleType(): Int?

    fun ruleGenre(): Int?

    fun name(): String?

    fun matchType(): Int

    fun subMatchType(): Int

    fun matchStatus(): Int?

    fun auditStatus(): Int

    fun orderWeight(): Int?

    fun enabled(): Boolean

    fun preConditions(): List<IPreCondition>?

    fun conditions(): List<ICondition>?

    fun statusConditions(): List<ICondition>?

    fun actions(): List<IAction>?

}
