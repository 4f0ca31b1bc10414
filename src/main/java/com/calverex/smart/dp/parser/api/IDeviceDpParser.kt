package com.calverex.smart.dp.parser.api

/**
 * Groups one device's data point parsers by purpose.
 */
interface IDeviceDpParser {

    /**
     * Get all dps of the device
     */
    val allDp: List<IDpParser<Any>>

    /**
     * Get all the dps that can be operate on the device
     */
    val operableDp: List<IDpParser<Any>>

    /**
     * Get the param data used to display on panel
     */
    val displayDp: List<IDpParser<Any>>

    /**
     * Get the switch parser
     */
    val switchDp: ISwitch
}
