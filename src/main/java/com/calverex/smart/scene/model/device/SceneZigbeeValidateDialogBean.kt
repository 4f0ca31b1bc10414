package com.calverex.smart.scene.model.device

import com.calverex.smart.scene.model.action.SceneAction

/**
 * zigbee校验dialog数据
 */
@Deprecated("Deprecated")
data class SceneZigbeeValidateDialogBean(
    val sceneAction: SceneAction,
    val errCode: Int
)
