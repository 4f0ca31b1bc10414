/*
 * Maps the integer state to an entry; getByValue returns null for null or any value outside 0 to
 * 2.
 */
package com.calverex.smart.scene.model.constant

/**
 * A scene's outOfWork state.
 */
enum class SceneStatusType(val type: Int) {
    SCENE_STATE_NORMAL(0),
    SCENE_STATE_HAS_OFFLINE(1),
    SCENE_STATE_INVALID(2);

    companion object {
        @JvmStatic
        fun getByValue(value: Int?): SceneStatusType? = values().firstOrNull { it.type == value }
    }
}
