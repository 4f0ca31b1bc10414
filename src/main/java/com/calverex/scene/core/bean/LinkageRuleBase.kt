/*
 * A mutable, serializable linkage-rule record that holds lists of actions, conditions,
 * preconditions and status conditions together with rule metadata. Each ILinkageRule getter
 * returns the matching public field as it is. The nullable fields start null. The auditStatus,
 * enabled, matchType and subMatchType fields are non-nullable with defaults, so their getters
 * always return a value. ScopesLinkageRule wraps an instance of this class and forwards its
 * getters to it.
 */
package com.calverex.scene.core.bean

import com.calverex.scene.core.model.IAction
import com.calverex.scene.core.model.ICondition
import com.calverex.scene.core.model.ILinkageRule
import com.calverex.scene.core.model.IPreCondition
import java.io.Serializable

open class LinkageRuleBase: ILinkageRule, Serializable {
    var actions: List<IAction>? = null
    var attribute: Int? = null
    var auditStatus: Int = 0
    var conditions: List<ICondition>? = null
    /**
     * Defaults to false, so a newly created rule reports itself as not enabled until a caller sets
     * this field.
     */
    var enabled = false
    var id: String? = null
    var matchStatus: Int? = null
    /**
     * Defaults to 1 rather than 0, as subMatchType does, while auditStatus defaults to 0.
     */
    var matchType: Int = 1
    var name: String? = null
    var orderWeight: Int? = null
    var ownerId: String? = null
    var preConditions: List<IPreCondition>? = null
    var ruleGenre: Int? = null
    var ruleType: Int? = null
    var statusConditions: List<ICondition>? = null
    var subMatchType: Int = 1
    var uid: String? = null

    override fun actions(): List<IAction>? {
        return actions
    }

    override fun attribute(): Int? {
        return attribute
    }

    override fun auditStatus(): Int {
        return auditStatus
    }

    override fun conditions(): List<ICondition>? {
        return conditions
    }

    override fun enabled(): Boolean {
        return enabled
    }

    override fun id(): String? {
        return id
    }

    override fun matchStatus(): Int? {
        return matchStatus
    }

    override fun matchType(): Int {
        return matchType
    }

    override fun name(): String? {
        return name
    }

    override fun orderWeight(): Int? {
        return orderWeight
    }

    override fun ownerId(): String? {
        return ownerId
    }

    override fun preConditions(): List<IPreCondition>? {
        return preConditions
    }

    override fun ruleGenre(): Int? {
        return ruleGenre
    }

    override fun ruleType(): Int? {
        return ruleType
    }

    override fun statusConditions(): List<ICondition>? {
        return statusConditions
    }

    override fun subMatchType(): Int {
        return subMatchType
    }

    override fun uid(): String? {
        return uid
    }
}
