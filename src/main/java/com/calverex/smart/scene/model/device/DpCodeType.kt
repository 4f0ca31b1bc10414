/*
 * Gives each datapoint function kind an integer code: common 0, light 1.
 */
package com.calverex.smart.scene.model.device

/**
 * 今有的跟功能点相关的数据类型
 */
enum class DpCodeType(val type: Int) {
    FUNCTION_TYPE_COMMON(0),
    FUNCTION_TYPE_LIGHT(1),
}
