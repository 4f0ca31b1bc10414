/*
 * Carries one scene update keyed by relationId, gwId, linkage type, ruleId and message type.
 */
package com.calverex.smart.scene.model.home

data class SceneUpdateModel(
    val relationId: String,
    val gwId: String,
    val linkageType: Int,
    val ruleId: String,
    val messageType: String,
)
