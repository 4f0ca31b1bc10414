package com.calverex.smart.scene.model.constant

/**
 * The result of one action in an execution log.
 */
enum class ExecuteDetailStatus(val value: Int) {
    EXECUTE_DETAIL_FAILURE(0),
    EXECUTE_DETAIL_SUCCESS(1),
    EXECUTE_DETAIL_RUNNING(2);

    companion object {
        @JvmStatic
        fun getByValue(value: Int?): ExecuteDetailStatus? = values().firstOrNull { it.value == value }
    }
}
