package com.calverex.smart.scene.model.device

//Struct嵌套类型的某个property的可选项值
//propertyValueKey:当前value的key值
//propertyValueOption:当前value的value值
//checked:当前checked设置
data class StructTypeValueData(
    val propertyValueKey: String,
    val propertyValueOption: String,
    val checked: Boolean
)
