package com.calverex.smart.dp.parser.api

import org.json.JSONObject

/**
 * Enum data point whose value is one of the strings in range.
 */
interface IEnumDp : IDpParser<String> {

    /**
     * Get All the status names
     */
    val names: List<String>

    /**
     * Get All the range
     */
    val range: List<String>

    /**
     * Builds a one-entry JSON object keyed by dpId, for example {"1":"low"} for dpId "1".
     */
    override fun getCommands(status: String): String {
        return JSONObject().apply {
            put(dpId, status)
        }.toString()
    }
}
