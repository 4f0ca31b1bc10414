/*
 * Collects switches and extra attributes for starting an event and turns them into a list of user
 * data attributes. A Builder, created with the session id, holds the flags, an optional event id
 * and custom attributes, and build() copies them into read-only fields. buildAttributes() then
 * expands the flags into one JSON-payload attribute that it appends after the custom ones.
 */
package com.calverex.sdk.aistream.helper

import com.alibaba.fastjson.JSONObject
import com.calverex.smart.android.aistream.data.UserDataAttribute

/**
 * Options used when starting an event so the SDK can build the
 * corresponding user data event attributes.
 */
class EventStartOptions private constructor(builder: Builder) {
    private val enableVad : Boolean
    private val interrupt: Boolean
    private val enableAsr: Boolean
    private val enableLlm: Boolean
    private val enableTts: Boolean
    val sessionId: String
    internal val eventId: String?
    private val customAttributes: List<UserDataAttribute>

    init {
        this.enableVad = builder.enableVad
        this.interrupt = builder.interrupt
        this.enableAsr = builder.enableAsr
        this.enableLlm = builder.enableLlm
        this.enableTts = builder.enableTts
        this.sessionId = builder.sessionId
        // Copied, so attributes added to the builder after build() do not reach this instance.
        this.customAttributes = builder.customAttributes.toList()
        this.eventId = builder.eventId
    }

    class Builder(val sessionId: String) {
        var eventId: String? = null
            private set

        /**
         * By default VAD and interrupt are off and ASR, LLM and TTS are on, so an untouched
         * builder yields the workflow asr-llm-tts.
         */
        var enableVad: Boolean = false
            private set
        var interrupt : Boolean = false
            private set
        var enableAsr: Boolean = true
            private set
        var enableLlm: Boolean = true
            private set
        var enableTts: Boolean = true
            private set
        val customAttributes : MutableList<UserDataAttribute> = mutableListOf()
        
        /**
         * Gives the same fluent result as the apply-based setters below; an event id that is never
         * set stays null.
         */
        fun setEventId(eventId:String): Builder{
            this.eventId = eventId
            return this
        }
        fun enableAsr(enable: Boolean = true) = apply { enableAsr = enable }
        fun enableVad(enable: Boolean = true) = apply { enableVad = enable }
        fun enableInterrupt(enable: Boolean = true) = apply { interrupt = enable }
        fun enableLlm(enable: Boolean = true) = apply { enableLlm = enable }
        fun enableTts(enable: Boolean = true) = apply { enableTts = enable }

        fun addCustomAttribute(attribute: UserDataAttribute) = apply { customAttributes.add(attribute) }
        fun build(): EventStartOptions = EventStartOptions(this)
    }


    internal fun buildAttributes(): List<UserDataAttribute> {
        // Custom attributes come first, in the order they were added.
        val attributes = ArrayList<UserDataAttribute>(customAttributes)
        // With all five flags false, no extension attribute is added and only the custom
        // attributes are returned.
        if (enableVad || interrupt || enableAsr || enableLlm || enableTts) {
            val extension = JSONObject()
            if (enableVad) {
                extension["asr.enableVad"] = "true"
            }
            if (interrupt) {
                extension["processing.interrupt"] = "true"
            }

            if (enableAsr || enableLlm || enableTts) {
                val tasks = mutableListOf<String>()
                if (enableAsr) {
                    tasks.add("asr")
                }
                if (enableLlm) {
                    tasks.add("llm")
                }
                if (enableTts) {
                    tasks.add("tts")
                }
                // Stages join in a fixed order, so ASR off with LLM and TTS on gives llm-tts.
                val taskChain =tasks.joinToString("-")
                if (taskChain.isNotEmpty()) {
                    extension["sys.workflow"] = taskChain
                }


            }

            // One attribute carries every flag as a JSON string. The defaults produce
            // {"sys.workflow":"asr-llm-tts"}, and VAD alone with all stages off produces
            // {"asr.enableVad":"true"}.
            attributes.add(UserDataAttribute().apply {
                attributeType = 1003
                payloadType = 6
                payloadValue = extension.toString()
            })
        }
        return attributes
    }
}
