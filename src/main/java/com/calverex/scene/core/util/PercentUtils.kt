package com.calverex.scene.core.util

/**
 * The percent text ("50%") of a value within min..max.
 */
object PercentUtils {

    /** On the 0-100 scale. */
    fun getPercent(value: Int, min: Int, max: Int): String {
        return "${percentOf(value, min, max, 0)}%"
    }

    /** On the 1-100 scale. */
    fun getPercentFromOne(value: Int, min: Int, max: Int): String {
        return "${percentOf(value, min, max, 1)}%"
    }

    private fun percentOf(value: Int, min: Int, max: Int, from: Int): Int {
        // An empty or inverted range gives the bottom of the scale instead of dividing by zero.
        if (max <= min) return from
        val clamped = value.coerceIn(min, max)
        // E.g. value 5 in 0..10 from 1: 1 + round(5 * 99 / 10) = 1 + 50 = 51.
        return from + Math.round((clamped - min) * (100.0 - from) / (max - min)).toInt()
    }
}
