/*
 * Decides whether a scene condition's or action's datapoint is a Matter color-temperature control
 * on its device. Both extensions load the device through DeviceUtil, take its product standard
 * config, and look for the function schema whose relationDpIdMaps values include the datapoint id.
 * A match counts only if the schema's standard code starts with temp_value, its strategy code
 * starts with zm_matter, and its datapoint code equals color_temp_control. A missing device,
 * config or schema gives false.
 */
package com.calverex.scene.core.tool

import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.scene.model.device.DeviceActionData
import com.calverex.smart.scene.model.device.DeviceConditionData
import com.calverex.smart.sdk.bean.ProductStandardConfig

fun DeviceConditionData.isMatterColorTempDp(): Boolean {
    val device = DeviceUtil.getDevice(deviceId) ?: return false
    val productStandardConfig = device.productStandardConfig ?: return false
    val functionSchemaList = productStandardConfig.functionSchemaList
    val functionSchemaBeans: ProductStandardConfig.FunctionSchemaBean? =
        getFunctionSchemaBeans(functionSchemaList, datapointId.toInt())
    functionSchemaBeans?.run {
        if(standardCode != null && standardCode.startsWith("temp_value")
            && strategyCode != null && strategyCode.startsWith("zm_matter")
            && datapointCode != null && datapointCode == "color_temp_control"
        ){
            return true
        }
    }
    return false
}

/**
 * Unlike the condition version, this one takes the device id from the caller and uses dpId as it
 * is.
 */
fun DeviceActionData.isMatterColorTempDp(devId: String): Boolean {
    val device = DeviceUtil.getDevice(devId) ?: return false
    val productStandardConfig = device.productStandardConfig ?: return false
    val functionSchemaList = productStandardConfig.functionSchemaList
    val functionSchemaBeans: ProductStandardConfig.FunctionSchemaBean? =
        getFunctionSchemaBeans(functionSchemaList, dpId)
    functionSchemaBeans?.run {
        if(standardCode != null && standardCode.startsWith("temp_value")
            && strategyCode != null && strategyCode.startsWith("zm_matter")
            && dpCode != null && dpCode == "color_temp_control"
        ){
            return true
        }
    }
    return false
}

private fun getFunctionSchemaBeans(
    functionSchemaList: MutableList<ProductStandardConfig.FunctionSchemaBean?>? = null,
    dpId: Int
): ProductStandardConfig.FunctionSchemaBean? {
    // Returns the first schema whose map values contain dpId. Keys are ignored, and null or empty
    // entries are skipped.
    if (functionSchemaList != null && functionSchemaList.size > 0) {
        for (functionSchemaBean in functionSchemaList) {
            if (functionSchemaBean?.relationDpIdMaps == null || functionSchemaBean.relationDpIdMaps.size <= 0) {
                continue
            }
            if (functionSchemaBean.relationDpIdMaps.containsValue(dpId)) {
                return functionSchemaBean
            }
        }
    }
    return null
}
