package com.calverex.smart.dp.parser.api

/**
 * Groups one device's data point parsers by purpose.
 */
interface IDeviceDpParser {

    /**
     * Get all dps of the device
     */
    val allDp: List<IDpParser<*>>

    /**
     * Get all the dps that can be operate on the device
     */
    val operableDp: List<IDpParser<*>>

    /**
     * Get the param data used to display on panel
     */
    val displayDp: List<IDpParser<*>>

    /**
     * Get the switch parser, null when the device has no switch
     */
    val switchDp: ISwitch?
}
