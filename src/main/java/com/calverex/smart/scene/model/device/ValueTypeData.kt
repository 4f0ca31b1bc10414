/*
 * Carries a numeric input's value with its operator choices, unit, range, precision and step, plus
 * an optional display text set only by the secondary constructor. Because that text is a body
 * property, equals, hashCode and toString are written out so it counts in each; copy() still
 * leaves it null.
 */
package com.calverex.smart.scene.model.device

//value属性的数据, 用于value输入框选项
//value:数值
//operators:比较运算符
//unit:单位
//min:最小值
//scale:表示数值的精度：1代表保留1位小数，2代表保留2位小数，
//max:最大值
//step:minStep代表步进值
data class ValueTypeData(
    var value : Int,
    val operators: List<Pair<String, Boolean>>,
    val unit: String,
    val min: Int,
    val scale: Int,
    val max: Int,
    val step: Int){
    var displayValue : String ? = null;
    /**
     * Runs the primary constructor first, then assigns the display text.
     */
    constructor(value: Int, operators: List<Pair<String, Boolean>>, unit: String, min: Int, scale: Int, max: Int, step: Int, displayValue: String?) : this(value, operators, unit, min, scale, max, step) {
        this.displayValue = displayValue
    }

    // displayValue is part of equality, unlike the generated data class members
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValueTypeData) return false
        if (value != other.value) return false
        if (operators != other.operators) return false
        if (unit != other.unit) return false
        if (min != other.min) return false
        if (scale != other.scale) return false
        if (max != other.max) return false
        if (step != other.step) return false
        if (displayValue != other.displayValue) return false
        return true
    }

    /**
     * Folds the same fields that equals compares, multiplying by 31 at each step, so equal objects
     * hash alike; a null displayValue adds 0.
     */
    override fun hashCode(): Int {
        var result = value
        result = 31 * result + operators.hashCode()
        result = 31 * result + unit.hashCode()
        result = 31 * result + min
        result = 31 * result + scale
        result = 31 * result + max
        result = 31 * result + step
        result = 31 * result + (displayValue?.hashCode() ?: 0)
        return result
    }

    /**
     * Lists displayValue after the constructor fields.
     */
    override fun toString(): String {
        return "ValueTypeData(value=$value, operators=$operators, unit='$unit', min=$min, scale=$scale, max=$max, step=$step, displayValue=$displayValue)"
    }
}
