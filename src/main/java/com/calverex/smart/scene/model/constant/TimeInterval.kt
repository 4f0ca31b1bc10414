package com.calverex.smart.scene.model.constant

/**
 * The part of the day a precondition's time check allows.
 */
enum class TimeInterval(val value: String) {
    /**
     * Exact camel-case strings, e.g. "allDay".
     */
    TIME_INTERVAL_ALL_DAY("allDay"),
    TIME_INTERVAL_DAYTIME("daytime"),
    TIME_INTERVAL_NIGHT("night"),
    TIME_INTERVAL_CUSTOM("custom")
}
