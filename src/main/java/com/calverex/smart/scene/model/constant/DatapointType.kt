package com.calverex.smart.scene.model.constant

/**
 * A data point's schema type. STRUCT and ARRAY come before index 5: the action mapping shows every
 * type from index 5 on as a string.
 */
enum class DatapointType(val type: String) {
    DATAPOINT_TYPE_BOOLEAN("bool"),
    DATAPOINT_TYPE_ENUM("enum"),
    DATAPOINT_TYPE_VALUE("value"),
    DATAPOINT_TYPE_STRUCT("struct"),
    DATAPOINT_TYPE_ARRAY("array"),
    DATAPOINT_TYPE_STRING("string"),
    DATAPOINT_TYPE_RAW("raw"),
    DATAPOINT_TYPE_BITMAP("bitmap");

    companion object {
        @JvmStatic
        fun getByValue(value: String?): DatapointType? = values().firstOrNull { it.type == value }
    }
}
