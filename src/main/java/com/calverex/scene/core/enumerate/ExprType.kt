package com.calverex.scene.core.enumerate

/**
 * The operand prefix of an expression rule: "$dp<id>" for a device, "$<key>" for weather.
 */
enum class ExprType {
    /**
     * A device operand carries its data-point id right after "$dp".
     */
    DEVICE,
    WEATHER
}
