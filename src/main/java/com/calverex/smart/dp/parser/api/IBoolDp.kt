package com.calverex.smart.dp.parser.api

/**
 * Boolean data point parser.
 */
interface IBoolDp : IDpParser<Boolean> {

    /**
     * Get the message of bool presentation
     */
    fun getDisplayMessageForStatus(value: Boolean): String
}
