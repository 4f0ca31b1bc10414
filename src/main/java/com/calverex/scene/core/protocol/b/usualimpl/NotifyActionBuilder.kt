/*
 * Builds an ActionBase whose executor is the chosen notify type, carrying two optional property
 * maps that chained setters or the one-argument constructor fill in.
 */
package com.calverex.scene.core.protocol.b.usualimpl

import com.calverex.scene.core.bean.ActionBase
import com.calverex.scene.core.protocol.b.IActionBuilder

class NotifyActionBuilder : IActionBuilder {
    private var notifyType: String? = null
    private var executorProperty: Map<String, Any>? = null
    private var extraProperty: Map<String, Any>? = null

    constructor(notifyType: String) : this() {
        this.notifyType = notifyType
    }

    constructor()

    override fun build(): Any {
        return ActionBase().apply {
            // The executor is notifyType, not the companion constant, and it stays null unless the
            // constructor or setNotifyType supplied a value.
            this.actionExecutor = this@NotifyActionBuilder.notifyType
            this.executorProperty = this@NotifyActionBuilder.executorProperty
            // No entityId is assigned here, so it keeps whatever value ActionBase starts with.
            this.extraProperty = this@NotifyActionBuilder.extraProperty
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

    fun setNotifyType(notifyType: String): NotifyActionBuilder {
        this.notifyType = notifyType
        return this
    }

    companion object DEFAULT {
        const val actionExecutor = "appPushTrigger"
    }
}
