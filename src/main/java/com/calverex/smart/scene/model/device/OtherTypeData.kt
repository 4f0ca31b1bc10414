package com.calverex.smart.scene.model.device

/**
 * 布尔数据与枚举数据类型对应数据
 * datapointKey: 选项key
 * datapointOption: 对应选项的枚举值, 显示值
 * checked: 是否选中
 * virtualItem: 是否是虚拟选项
 */
data class OtherTypeData(
    val datapointKey: String, // 选项key
    val datapointOption: String, // 显示用选项值
    val checked: Boolean,
    val virtualItem: Boolean? = false,
    val durationTime: String? = null,
)
