/*
 * Enumerates five kinds of scene change: disable, enable, add, delete and update.
 */
package com.calverex.smart.scene.model.home

enum class SceneChangeTypeV1 {
    SCENE_DISABLE,
    SCENE_ENABLE,
    SCENE_ADD,
    SCENE_DELETE,
    SCENE_UPDATE
}
