/*
 * Bundles a weather entity's identity and icon with its datapoint type, optional value data, enum
 * value list and optional scene condition.
 */
package com.calverex.smart.scene.model.condition

import com.calverex.smart.scene.model.constant.DatapointType

data class WeatherData(
    val entityType: Int,
    val entitySubId: String,
    val icon: String,
    val datapointType: DatapointType,
    val entityName: String,
    val valueData: WeatherValueData?,
    /**
     * 枚举对应值
     */
    val enumData: List<WeatherEnumData>,
    val sceneCondition: SceneCondition?
)
