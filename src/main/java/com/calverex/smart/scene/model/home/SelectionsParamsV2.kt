/*
 * Holds query filters by relationId, room ids and device ids, rendered as JSON text.
 */
package com.calverex.smart.scene.model.home

import org.json.JSONObject

/**
 * @Description: 查询筛选条件
 */
data class SelectionsParamsV2(
    val relationId: Long,
    val roomIds: MutableSet<String>,
    val deviceIds: MutableSet<String>,
) {
    override fun toString(): String {
        val jsonObj = JSONObject().apply {
            put("relationId", relationId)
            // Each set becomes one string in its iteration order, such as "[r1, r2]", or "[]" when
            // empty.
            put("roomIds", roomIds.toTypedArray().contentToString())
            put("deviceIds", deviceIds.toTypedArray().contentToString())
        }
        return jsonObj.toString()
    }
}
