/*
 * Classifies a device data point by finding its entry in the device's schemaExt JSON and matching
 * that entry's inputType against the known value types. getDeviceDpValueType rebuilds the map
 * through getSchemaMap on every call, so each lookup parses the JSON again.
 */
package com.calverex.scene.core.util

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.scene.model.constant.DeviceDpValueType
import com.calverex.smart.scene.model.device.SchemaExt

object DeviceUtils {

    fun getDeviceDpValueType(deviceId: String, dpId: Int?): DeviceDpValueType {
        // A null dpId, an unknown device or a missing entry gives null here, and that falls
        // through to DP_VALUE_TYPE_NORMAL.
        val schemaId = getSchemaMap(deviceId)[dpId]
        return when {
            TextUtils.equals(schemaId?.inputType, DeviceDpValueType.DP_VALUE_TYPE_COUNTDOWN.type) ->
                DeviceDpValueType.DP_VALUE_TYPE_COUNTDOWN
            TextUtils.equals(schemaId?.inputType, DeviceDpValueType.DP_VALUE_TYPE_COUNTDOWN_1.type) ->
                DeviceDpValueType.DP_VALUE_TYPE_COUNTDOWN_1
            TextUtils.equals(schemaId?.inputType, DeviceDpValueType.DP_VALUE_TYPE_PERCENT.type) ->
                DeviceDpValueType.DP_VALUE_TYPE_PERCENT
            TextUtils.equals(schemaId?.inputType, DeviceDpValueType.DP_VALUE_TYPE_PERCENT_1.type) ->
                DeviceDpValueType.DP_VALUE_TYPE_PERCENT_1
            else -> DeviceDpValueType.DP_VALUE_TYPE_NORMAL
        }
    }

    fun getSchemaMap(devId: String): MutableMap<Int, SchemaExt> {
        val schemaMap = HashMap<Int, SchemaExt>()
        val bean = DeviceUtil.getDevice(devId)
        // An empty map is returned when the device is not found, its schemaExt is empty, or
        // parsing yields null.
        if (bean != null && !TextUtils.isEmpty(bean.schemaExt)) {
            val list = JSON.parseArray(bean.schemaExt, SchemaExt::class.java) ?: return schemaMap
            for (schemaExt in list) {
                // When two entries share an id, the later one in list order wins.
                schemaMap[schemaExt.id] = schemaExt
            }
        }
        return schemaMap
    }
}
