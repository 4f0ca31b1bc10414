package com.calverex.smart.scene.model.device

//Struct嵌套类型的某个property的可选项数据
//propertyValues:当前property可供选择的可选项值的数据
data class StructTypePropertyOptionsData(
    val propertyValues: List<StructTypeValueData>?
)
