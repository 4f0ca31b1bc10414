package com.calverex.smart.scene.model.device

//Struct嵌套类型的某个property数据
//basicData:属性的定义数据
//valueData:属性值数据
//optionsData:属性可选项数据，仅在属性为选择类型时有数据
data class StructTypePropertyData(
    val basicData: StructTypePropertyBasicData,
    val valueData: StructTypePropertyValueData?,
    val optionsData: StructTypePropertyOptionsData?,
    val configuring: Boolean? = false
)
