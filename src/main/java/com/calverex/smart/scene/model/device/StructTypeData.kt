package com.calverex.smart.scene.model.device

/**
 * 结构体条件对应的数据, 作为子属性判断使用
 * properties: 具体的指令项
 */
data class StructTypeData (
    val properties: List<StructTypePropertyData>
)
