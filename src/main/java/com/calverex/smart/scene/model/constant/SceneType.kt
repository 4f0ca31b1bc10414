package com.calverex.smart.scene.model.constant

/**
 * A rule's genre: a manual (tap-to-run) scene or an automation.
 */
enum class SceneType(val type: Int) {
    SCENE_TYPE_MANUAL(1),
    SCENE_TYPE_AUTOMATION(2);

    companion object {
        @JvmStatic
        fun getByValue(value: Int?): SceneType? = values().firstOrNull { it.type == value }
    }
}
