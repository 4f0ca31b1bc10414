/*
 * Gathers a group id and two optional property maps through chained setters, then build() copies
 * them into a fresh ActionBase whose executor is always the companion's fixed constant. The class
 * is open, so subclasses can extend it. Nothing is checked, and an untouched builder yields an
 * empty-string entity id with null maps.
 */
package com.calverex.scene.core.protocol.b.usualimpl

import com.calverex.scene.core.bean.ActionBase
import com.calverex.scene.core.protocol.b.IActionBuilder

open class DeviceGroupActionBuilder : IActionBuilder {
    private var groupId: String = ""
    private var executorProperty: Map<String, Any>? = null
    private var extraProperty: Map<String, Any>? = null

    override fun build(): Any {
        return ActionBase().apply {
            this.actionExecutor = DeviceGroupActionBuilder.actionExecutor
            this.executorProperty = this@DeviceGroupActionBuilder.executorProperty
            this.extraProperty = this@DeviceGroupActionBuilder.extraProperty
            this.entityId = groupId
        }
    }

    /**
     * Returns this same builder, cast to whatever IActionBuilder type the call site asks for, so a
     * chain of calls can continue.
     */
    override fun <T : IActionBuilder> setExecutorProperty(executorProperty: Map<String, Any>?): T {
        this.executorProperty = executorProperty
        return this as T
    }

    override fun <T : IActionBuilder> setExtraProperty(extraProperty: Map<String, Any>?): T {
        this.extraProperty = extraProperty
        return this as T
    }

    fun setGroupId(groupId: String): DeviceGroupActionBuilder {
        this.groupId = groupId
        return this
    }

    companion object DEFAULT {
        const val actionExecutor = "deviceGroupDpIssue"
        const val entityId = "groupId"
    }
}
