package com.calverex.smart.dp.parser.api

import android.content.Context

/**
 * Colour data point carried as a string.
 */
interface ILightDp : IDpParser<String> {
    /**
     * Standard codes for the first and second colour data formats.
     */
    companion object {
        const val STRING_STANDARD_CODE_COLOUR_DATA_V1 = "colour_data"
        const val STRING_STANDARD_CODE_COLOUR_DATA_V2 = "colour_data_v2"
    }

    /**
     * Whether the colour data uses the new format
     */
    val isNewColorData: Boolean
    /**
     * HSV range data of colour on lamp.
     */
    val colorMax: IntArray?
    /**
     * HSV range data of colour on lamp.
     */
    val colorMin: IntArray?
    /**
     * Get current colour value. (HSV)
     *
     * @return H data value：H color
     * S data value：Color, brightness
     * V data value：Brightness
     */
    val colorCurrent: FloatArray?

    /**
     * Get the brightness range of the light
     */
    val lightColorRange: IntArray

    /**
     * Build the colour data string from HSV values.
     */
    fun getStringColorHSV(hsvPoint: FloatArray, hsvValue: IntArray,): String

    /**
     * Get the description of colour param
     */
    fun getLightColorDesc(context: Context): String

}
