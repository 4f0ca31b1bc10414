package com.calverex.smart.scene.model.condition

/**
 * One option of an enum-type weather condition.
 */
data class WeatherEnumData(
    val key: String,
    val value: String,
    val checked: Boolean
)
