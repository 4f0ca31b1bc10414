/*
 * Holds the parameters for an agent token request, which can only be made through the nested
 * Builder. Each setter returns the builder so calls chain, and build checks that api, apiVersion,
 * ownerId and aiSolutionCode were all set.
 */
package com.calverex.sdk.aistream.business

class AgentTokenRequestParams private constructor(
    val api: String,
    val apiVersion: String,
    val ownerId: String,
    val aiSolutionCode: String,
    val extParams: Map<String, String>?
) {
    class Builder {
        private var api: String? = null
        private var apiVersion: String? = null
        private var ownerId: String? = null
        private var aiSolutionCode: String? = null
        /**
         * Extra params gather in one map, and a repeated key keeps the last value given.
         */
        private val extParams = mutableMapOf<String, String>()

        fun api(api: String) = apply { this.api = api }
        fun apiVersion(apiVersion: String) = apply { this.apiVersion = apiVersion }
        fun ownerId(ownerId: String) = apply { this.ownerId = ownerId }
        fun aiSolutionCode(aiSolutionCode: String) = apply { this.aiSolutionCode = aiSolutionCode }
        fun addExtParam(key: String, value: String) = apply { this.extParams[key] = value }
        fun addExtParams(params: Map<String, String>) = apply { this.extParams.putAll(params) }

        fun build(): AgentTokenRequestParams {
            // A missing required value makes check throw IllegalStateException with this message.
            check(api != null) { "API name is required" }
            check(apiVersion != null) { "API version is required" }
            check(ownerId != null) { "Owner ID is required" }
            check(aiSolutionCode != null) { "AI solution code is required" }
            
            return AgentTokenRequestParams(
                api = api!!,
                apiVersion = apiVersion!!,
                ownerId = ownerId!!,
                aiSolutionCode = aiSolutionCode!!,
                extParams = if (extParams.isNotEmpty()) extParams.toMap() else null
            )
        }
    }
}
