/*
 * Identifies a device entity by integer type, sub id and name.
 */
package com.calverex.smart.scene.model.condition

data class DeviceData(
    val entityType: Int,
    val entitySubId: String,
    val entityName: String,
)
