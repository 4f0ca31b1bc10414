/*
 * Pairs a scene id with the SceneChangeTypeV1 change applied to it.
 */
package com.calverex.smart.scene.model.home

data class SceneChangeV1(val sceneId: String,val sceneChangeType: SceneChangeTypeV1)
