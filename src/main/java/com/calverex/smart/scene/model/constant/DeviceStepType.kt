package com.calverex.smart.scene.model.constant

/**
 * The direction of a step action ("dpStep"): up or down by the step.
 */
enum class DeviceStepType(val type: String) {
    /**
     * Only "high" and "low" exist; no other direction.
     */
    DEVICE_STEP_HIGH("high"),
    DEVICE_STEP_LOW("low")
}
