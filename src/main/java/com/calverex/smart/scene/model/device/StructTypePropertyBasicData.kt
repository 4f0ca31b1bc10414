package com.calverex.smart.scene.model.device

import com.calverex.smart.scene.model.constant.DatapointType

/**
 * 结构体子属性数据
 */
data class StructTypePropertyBasicData (
    val id: Int,
    val type: DatapointType,
    val propertyKey: String,
    val propertyOption: String
)
