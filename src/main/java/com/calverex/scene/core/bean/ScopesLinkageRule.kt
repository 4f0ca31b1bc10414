/*
 * An abstract ILinkageRule that forwards each of its ILinkageRule getters to a wrapped
 * LinkageRuleBase. Subclasses add the IScopesExt<T> side while keeping the rule data in one place.
 * Because linkageRule is an open var, reassigning or overriding it changes what all these getters
 * report afterwards.
 */
package com.calverex.scene.core.bean

import com.calverex.scene.core.model.IAction
import com.calverex.scene.core.model.ICondition
import com.calverex.scene.core.model.ILinkageRule
import com.calverex.scene.core.model.IPreCondition
import com.calverex.scene.core.model.IScopesExt
import java.io.Serializable

abstract class ScopesLinkageRule<T>(open var linkageRule: LinkageRuleBase): ILinkageRule, Serializable,
    IScopesExt<T> {

    /**
     * Returns the same list reference that the wrapped rule holds, not a copy, and it may be null.
     * The conditions, preConditions and statusConditions getters below behave the same way.
     */
    override fun actions(): List<IAction>? {
        return linkageRule.actions()
    }

    override fun attribute(): Int? {
        return linkageRule.attribute()
    }

    override fun auditStatus(): Int {
        return linkageRule.auditStatus()
    }

    override fun conditions(): List<ICondition>? {
        return linkageRule.conditions()
    }

    /**
     * Reports false when the wrapped rule's enabled field was never set, because that field
     * defaults to false.
     */
    override fun enabled(): Boolean {
        return linkageRule.enabled()
    }

    override fun id(): String? {
        return linkageRule.id()
    }

    override fun matchStatus(): Int? {
        return linkageRule.matchStatus()
    }

    /**
     * Yields 1 when the wrapped rule never set matchType, because that is its default;
     * subMatchType behaves the same way.
     */
    override fun matchType(): Int {
        return linkageRule.matchType()
    }

    override fun name(): String? {
        return linkageRule.name()
    }

    override fun orderWeight(): Int? {
        return linkageRule.orderWeight()
    }

    override fun ownerId(): String? {
        return linkageRule.ownerId()
    }

    override fun preConditions(): List<IPreCondition>? {
        return linkageRule.preConditions()
    }

    override fun ruleGenre(): Int? {
        return linkageRule.ruleGenre()
    }

    override fun ruleType(): Int? {
        return linkageRule.ruleType()
    }

    override fun statusConditions(): List<ICondition>? {
        return linkageRule.statusConditions()
    }

    override fun subMatchType(): Int {
        return linkageRule.subMatchType()
    }

    override fun uid(): String? {
        return linkageRule.uid()
    }
}
