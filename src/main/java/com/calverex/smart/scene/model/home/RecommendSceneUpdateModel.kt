/*
 * Carries one recommended-scene update: owner, operation code, recommendation id and message type.
 */
package com.calverex.smart.scene.model.home

data class RecommendSceneUpdateModel(
    val ownerId: String,
    val operateType: Int,
    val recommendId: String,
    val messageType: String,
)
