/*
 * Builds an ActionBase from a linkage rule id, an operator string and two optional property maps,
 * filled in by chained setters or by the two-argument constructor. The operator string itself
 * becomes the action executor, so build() never reads the companion constants.
 */
package com.calverex.scene.core.protocol.b.usualimpl

import com.calverex.scene.core.bean.ActionBase
import com.calverex.scene.core.protocol.b.IActionBuilder

class LinkageRuleActionBuilder : IActionBuilder {
    private var executorProperty: Map<String, Any>? = null
    private var linkageOperator: String? = null
    private var linkageRuleId: String? = null
    private var extraProperty: Map<String, Any>? = null

    /**
     * The arguments come in the order rule id, then operator, the reverse of the assignment order
     * below.
     */
    constructor(linkageRuleId: String, linkageOperator: String) : this() {
        this.linkageOperator = linkageOperator
        this.linkageRuleId = linkageRuleId
    }

    constructor()

    override fun build(): Any {
        return ActionBase().apply {
            // With the no-argument constructor and no call to setLinkageOperator or
            // setLinkageRuleId, actionExecutor and entityId are both set to null.
            this.actionExecutor = this@LinkageRuleActionBuilder.linkageOperator
            this.executorProperty = this@LinkageRuleActionBuilder.executorProperty
            this.extraProperty = this@LinkageRuleActionBuilder.extraProperty
            this.entityId = this@LinkageRuleActionBuilder.linkageRuleId
        }
    }

    override fun <T : IActionBuilder> setExecutorProperty(executorProperty: Map<String, Any>?): T {
        this.executorProperty = executorProperty
        return this as T
    }

    override fun <T : IActionBuilder> setExtraProperty(extraProperty: Map<String, Any>?): T {
        this.extraProperty = extraProperty
        return this as T
    }

    fun setLinkageOperator(linkageOperator: String): LinkageRuleActionBuilder {
        this.linkageOperator = linkageOperator
        return this
    }

    fun setLinkageRuleId(linkageRuleId: String): LinkageRuleActionBuilder {
        this.linkageRuleId = linkageRuleId
        return this
    }

    companion object DEFAULT {
        const val actionExecutor = "ruleEnable"
        const val entityId = "sceneId"
    }
}
