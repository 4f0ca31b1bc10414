/*
 * Builds a delay ActionBase whose executor name and entity id are both "delay". Its executor
 * properties come either from a map the caller supplies or from the stored minutes and seconds.
 * Setters return the builder so calls can be chained. build reads the current fields each time, so
 * it can be called repeatedly.
 */
package com.calverex.scene.core.protocol.b.usualimpl

import com.calverex.scene.core.bean.ActionBase
import com.calverex.scene.core.protocol.b.IActionBuilder

open class DelayActionBuilder() : IActionBuilder {

    companion object DEFAULT {
        const val actionExecutor = "delay"
        const val entityId = "delay"
    }

    /**
     * Both default to zero, so a bare build with no executor map yields minutes "0" and seconds
     * "0".
     */
    private var minutes = 0
    private var seconds = 0
    private var executorProperty: Map<String, Any>? = null
    private var extraProperty: Map<String, Any>? = null

    constructor(minutes: Int, seconds: Int) : this() {
        this.minutes = minutes
        this.seconds = seconds
    }

    fun setMinutes(minutes: Int): DelayActionBuilder {
        this.minutes = minutes
        return this
    }

    fun setSeconds(seconds: Int): DelayActionBuilder {
        this.seconds = seconds
        return this
    }

    override fun <T : IActionBuilder> setExecutorProperty(executorProperty: Map<String, Any>?): T {
        this.executorProperty = executorProperty
        return this as T
    }

    override fun <T : IActionBuilder> setExtraProperty(extraProperty: Map<String, Any>?): T {
        this.extraProperty = extraProperty
        return this as T
    }


    override fun build(): Any {
        val actionBase = ActionBase().apply {
            this.actionExecutor = DelayActionBuilder.actionExecutor
        }

        // A non-empty caller map is used unchanged and minutes and seconds are ignored; a null or
        // empty map takes the else branch.
        if (!executorProperty.isNullOrEmpty()) {
            actionBase.apply {
                this.executorProperty = this@DelayActionBuilder.executorProperty
                this.extraProperty = this@DelayActionBuilder.extraProperty
                this.entityId = DelayActionBuilder.entityId
            }
        } else {
            // No explicit executor property: fall back to the configured minutes and seconds
            val executorProperty = mutableMapOf<String, Any>().apply {
                // Values are stored as strings, e.g. setMinutes(2).setSeconds(30) gives
                // {"minutes": "2", "seconds": "30"}.
                put("minutes", minutes.toString())
                put("seconds", seconds.toString())
            }
            actionBase.apply {
                this.executorProperty = executorProperty
                this.extraProperty = this@DelayActionBuilder.extraProperty
                this.entityId = DelayActionBuilder.entityId
            }
        }

        return actionBase
    }
}
