/*
 * Parameter bundle in which every field has a default, so callers pass only the values they
 * change.
 */
package com.calverex.smart.scene.model.device

import com.calverex.smart.scene.model.constant.CONDITION_STYLE_TRIGGER
import com.calverex.smart.scene.model.constant.createSceneType.OperateSceneSchemeEnum

/**
 * Nullable fields default to null; the others default to zero, the trigger condition style, the
 * normal schema or false.
 */
data class DeviceChooseParams(
    val conditionType: Int = 0,
    val conditionGenre: Int = CONDITION_STYLE_TRIGGER,
    val zigbeeDevId: String? = null,
    val operateSchema: OperateSceneSchemeEnum = OperateSceneSchemeEnum.SCHEMA_NORMAL,
    val isFromRn: Boolean = false,
    val bizType: Int? = null,
    val roomId: Long? = null
)
