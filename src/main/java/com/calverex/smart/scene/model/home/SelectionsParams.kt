/*
 * Holds the filter conditions for a scene query and renders them as JSON text.
 */
package com.calverex.smart.scene.model.home

import org.json.JSONObject

/**
 * @Description: 查询筛选条件
 */
data class SelectionsParams(
    val relationId: Long,
    val roomIds: List<String>,
    val categories: List<String>,
    val needUnboundRoom: Boolean,
) {
    /**
     * Replaces the data-class toString, so logs and string templates show this JSON instead.
     */
    override fun toString(): String {
        val jsonObj = JSONObject().apply {
            put("relationId", relationId)
            // Each list is stored as one string such as "[a, b]", not as a JSON array.
            put("roomIds", roomIds.toTypedArray().contentToString())
            put("categories", categories.toTypedArray().contentToString())
            put("needUnboundRoom", needUnboundRoom)
        }
        return jsonObj.toString()
    }
}
