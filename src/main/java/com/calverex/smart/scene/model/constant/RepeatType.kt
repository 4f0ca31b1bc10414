/*
 * Repeat modes, everyday or custom, each held as a numeric string.
 */
package com.calverex.smart.scene.model.constant

enum class RepeatType(val type: String) {
    MODE_EVERYDAY("1"),
    MODE_CUSTOM("2")
}
