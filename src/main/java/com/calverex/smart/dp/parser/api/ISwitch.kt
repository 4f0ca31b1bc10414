package com.calverex.smart.dp.parser.api

import org.json.JSONException

/**
 * Aggregate on/off switch over a device's switch data points.
 */
interface ISwitch {
    companion object {
        /**
         * Status values are 0, 1 and 2; type values are negative sentinels kept apart from the
         * status range.
         */
        const val SWITCH_STATUS_NONE = 0          // no switch
        const val SWITCH_STATUS_ON = 1            // turn on
        const val SWITCH_STATUS_OFF = 2           // turn off
        const val SWITCH_TYPE_NONE = -9999        // There is no switch item in the param
        const val SWITCH_TYPE_NORMAL = -1         // There are switches for each param, single controlled
        const val SWITCH_TYPE_WRITE_ONLY = -2     // The switch of each param is write-only, batch control
    }
    /**
     * Reverse parsing
     */
    @Throws(JSONException::class)
    fun getCommands(obj: Any,): String

    /**
     * Returns the value of the switch
     * 1: ON
     * 2: OFF
     * 0: NO value
     */
    val switchStatus: Int

    /**
     * Returns the switch id that can be read and written
     */
    val switchDpIds: List<String>

    /**
     * return switch type:
     * -9999 means no on/off param
     * -1 means normal type
     */
    val switchType: Int

    /**
     * return on/off param value
     */
    fun getValue(dpId: String): Boolean
}
