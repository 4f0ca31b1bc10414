package com.calverex.smart.scene.model.condition

/**
 * The number picker of a value-type weather condition (temperature, wind speed).
 */
data class WeatherValueData(
    var value: Int,
    val operators: List<Pair<String, Boolean>>,
    val unit: String,
    val min: Int,
    val max: Int,
    val step: Int
)
