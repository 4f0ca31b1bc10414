package com.calverex.smart.scene.model.device

//Struct嵌套类型的某个property的属性数据
//value:属性当前值
//operators:支持的比较操作符
//min:数值类型属性的最小值(仅在数值类型属性下有用)
//max:数值类型属性的最大值(仅在数值类型属性下有用)
//scale:数值类型属性的的精度(仅在数值类型属性下有用)
//step:数值类型属性的的最小步进(仅在数值类型属性下有用)
data class StructTypePropertyValueData(
    var value: Int?,
    val operators: List<Pair<String, Boolean>>,
    val unit: String,
    val min: Int,
    val max: Int,
    val scale: Int,
    val step: Int)
