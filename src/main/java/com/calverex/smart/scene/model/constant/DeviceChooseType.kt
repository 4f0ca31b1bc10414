package com.calverex.smart.scene.model.constant

/**
 * What a device picker entry stands for.
 */
enum class DeviceChooseType {
    /**
     * One device; CATEGORY stands for a whole device category.
     */
    DEVICE,
    CATEGORY
}
