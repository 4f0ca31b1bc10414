package com.calverex.scene.core.util

/**
 * Temperature units of a value data point.
 */
object TempUtils {

    private val TEMP_UNITS = setOf("℃", "℉", "°C", "°F")

    /** True when [unit] is Celsius or Fahrenheit. */
    fun isTempUnit(unit: String?): Boolean {
        // Trimmed first, so " ℃ " matches; other spellings such as "C" do not.
        return unit != null && unit.trim() in TEMP_UNITS
    }
}
