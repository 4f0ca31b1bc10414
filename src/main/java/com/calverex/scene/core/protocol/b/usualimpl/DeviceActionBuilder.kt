/*
 * Builds the ActionBase record for one scene action that sets a device data point. An instance
 * gets its device id, action detail bean, selected raw value and display value from the secondary
 * constructor or from the fluent setters, and build() is then called. build() picks the executor
 * name and takes the executor and extra property maps as given, or derives them through
 * construct(). construct() also writes the chosen value back into the detail bean (step,
 * currentValue, currentValueKey, currentIndex), so the bean passed in is changed by building, up
 * to twice per build() call.
 */
package com.calverex.scene.core.protocol.b.usualimpl

import com.calverex.scene.core.bean.ActionBase
import com.calverex.scene.core.protocol.b.IActionBuilder
import com.calverex.scene.core.util.TempUtils
import com.calverex.smart.scene.model.constant.DatapointType
import com.calverex.smart.scene.model.constant.DeviceDpValueType
import com.calverex.smart.scene.model.constant.DeviceStepType
import com.calverex.smart.scene.model.constant.DeviceType
import com.calverex.smart.scene.model.constant.LightType
import com.calverex.smart.scene.model.device.DeviceActionDetailBean
import com.calverex.smart.scene.model.device.DpCodeType
import com.calverex.smart.scene.model.device.LightDeviceChooseBean

/**
 * Can be made empty and filled through setters; every setter returns this, so calls can be chained
 * before build().
 */
open class DeviceActionBuilder() : IActionBuilder {

    private var devId: String = ""
    private var deviceActionDetailData: DeviceActionDetailBean? = null
    /**
     * Raw chosen value. Most branches parse its string form with toInt(), so a non-numeric value
     * throws NumberFormatException; in the light branch it must be a LightDeviceChooseBean or the
     * cast throws ClassCastException.
     */
    private var selDpValue: Any? = null
    private var selDpDisplayValue: Any? = null
    /**
     * When true, construct() takes the step branch and build() uses the "dpStep" executor.
     */
    private var isStep: Boolean = false

    /**
     * A non-null, non-empty map here is used as-is by build(), and construct() is then not used
     * for it.
     */
    private var executorProperty: Map<String, Any?>? = null
    private var extraProperty: Map<String, Any?>? = null
    /**
     * Supplies the step type string; if unset, the step action gets an empty type.
     */
    private var type: DeviceStepType? = null
    /**
     * originTempUnit, dpScale and convertTemp are only copied into the extra map, and only for
     * value data points whose unit TempUtils accepts as a temperature unit.
     */
    private var originTempUnit: String? = null
    private var dpScale: Int? = null
    private var convertTemp: Map<String, Int>? = null

    constructor(
        devId: String,
        deviceActionDetailData: DeviceActionDetailBean,
        selDpValue: Any?,
        selDpDisplayValue: Any,
        isStep: Boolean = false
    ) : this() {
        this.devId = devId
        this.deviceActionDetailData = deviceActionDetailData
        this.selDpValue = selDpValue
        this.selDpDisplayValue = selDpDisplayValue
        this.isStep = isStep
    }


    @Suppress("UNCHECKED_CAST")
    override fun <T : IActionBuilder> setExecutorProperty(property: Map<String, Any>?): T {
        executorProperty = property
        return this as T
    }


    @Suppress("UNCHECKED_CAST")
    override fun <T : IActionBuilder> setExtraProperty(extraProperty: Map<String, Any>?): T {
        this.extraProperty = extraProperty
        return this as T
    }


    fun setType(type: DeviceStepType): DeviceActionBuilder {
        this.type = type
        return this
    }


    fun setOriginTempUnit(originTempUnit: String): DeviceActionBuilder {
        this.originTempUnit = originTempUnit
        return this
    }


    fun setDpScale(dpScale: Int): DeviceActionBuilder {
        this.dpScale = dpScale
        return this
    }


    fun setConvertTemp(convertTemp: Map<String, Int>): DeviceActionBuilder {
        this.convertTemp = convertTemp
        return this
    }


    fun setDevId(devId: String): DeviceActionBuilder {
        this.devId = devId
        return this
    }


    fun setDeviceActionDetailData(deviceActionDetailData: DeviceActionDetailBean): DeviceActionBuilder {
        this.deviceActionDetailData = deviceActionDetailData
        return this
    }


    fun setSelDpDisplayValue(selDpDisplayValue: Any): DeviceActionBuilder {
        this.selDpDisplayValue = selDpDisplayValue
        return this
    }


    fun setSelDpValue(selDpValue: Any?): DeviceActionBuilder {
        this.selDpValue = selDpValue
        return this
    }


    /**
     * Always fills both maps but returns only the ones asked for, executor map first. With both
     * flags false it returns the extra map alone.
     */
    private fun construct(
        needExecutorProperty: Boolean = false,
        needExtraProperty: Boolean = false
    ): Array<Map<String, Any?>?> {
        val extraPropertyStr: MutableMap<String, Any?> = mutableMapOf()
        val executorPropertyStr: MutableMap<String, Any?> = mutableMapOf()
        if (isStep) {
            deviceActionDetailData?.let { dpBean ->
                val actionData = dpBean.deviceActionDataList[0]
                actionData?.apply {
                    // A selected value of "5" gives step 5; the executor map then carries dpId,
                    // min, max, step and type.
                    this.step = selDpValue.toString().toInt()
                    this.type = this@DeviceActionBuilder.type?.type ?: ""
                    dpBean.currentValue = selDpDisplayValue

                    executorPropertyStr["dpId"] = dpId
                    executorPropertyStr["min"] = dpValueTypeData.min
                    executorPropertyStr["max"] = dpValueTypeData.max
                    executorPropertyStr["step"] = this.step
                    executorPropertyStr["type"] = this.type
                }
            }
        } else {
            deviceActionDetailData?.apply detail@{
                // Common functions handle only the first data point; light functions below handle
                // every data point in the list.
                if (functionType == DpCodeType.FUNCTION_TYPE_COMMON.type) {

                    deviceActionDataList[0]?.apply {
                        if (this.datapointType == DatapointType.DATAPOINT_TYPE_VALUE) {
                            // Example: dpId 3, selDpValue 4000, display "4000K" gives executor
                            // {"3": 4000} and extra {"kelvin": {"3": "4000K"}}.
                            if (capability == "temp" && selDpDisplayValue != null) {
                                dpValueTypeData.currentValueKey = selDpValue.toString().toInt()

                                this@detail.currentValue = selDpDisplayValue

                                extraPropertyStr["kelvin"] =
                                    mapOf(dpId.toString() to this@detail.currentValue.toString())
                                executorPropertyStr[dpId.toString()] = selDpValue.toString().toInt()
                            } else {
                                // Percent and countdown value types are compared by identity. The
                                // extra map is keyed by the value type's own type string and holds
                                // the display value as text.
                                if (dpValueType === DeviceDpValueType.DP_VALUE_TYPE_PERCENT
                                    || dpValueType === DeviceDpValueType.DP_VALUE_TYPE_PERCENT_1
                                    || dpValueType === DeviceDpValueType.DP_VALUE_TYPE_COUNTDOWN
                                    || dpValueType === DeviceDpValueType.DP_VALUE_TYPE_COUNTDOWN_1
                                ) {
                                    dpValueTypeData.currentValueKey = selDpValue.toString().toInt()
                                    this@detail.currentValue = selDpDisplayValue
                                    extraPropertyStr[dpValueType.type] =
                                        mapOf(dpId.toString() to this@detail.currentValue.toString())
                                    executorPropertyStr[dpId.toString()] = selDpValue.toString()
                                        .toInt()
                                } else {
                                    // For temperature units the raw value is stored without
                                    // parsing. When it is null, the bean falls back to the range
                                    // minimum while the executor map falls back to 0.
                                    if (TempUtils.isTempUnit(dpValueTypeData.unit)) {
                                        dpValueTypeData.currentValueKey =
                                            selDpValue ?: dpValueTypeData.min
                                        extraPropertyStr["originTempUnit"] = originTempUnit
                                        extraPropertyStr["dpScale"] = dpScale
                                        extraPropertyStr["convertTemp"] = convertTemp
                                        executorPropertyStr[dpId.toString()] = selDpValue ?: 0
                                    } else {
                                        dpValueTypeData.currentValueKey =
                                            selDpValue.toString().toInt()
                                        executorPropertyStr[dpId.toString()] =
                                            selDpValue.toString().toInt()
                                    }
                                    // Runs after both the temperature and the plain numeric
                                    // branch, so the display value is always recorded here.
                                    this@detail.currentValue = selDpDisplayValue
                                }
                            }
                        } else {
                            // Enum and boolean points treat selDpValue as an index into valueKey;
                            // an index outside valueKey throws.
                            dpEnumTypeData.run {
                                currentIndex = selDpValue.toString().toInt()
                                this@detail.currentValue = selDpDisplayValue
                                // Boolean points send the valueKey element unchanged; other enum
                                // points send its string form.
                                executorPropertyStr[dpId.toString()] = if (this@apply.datapointType == DatapointType.DATAPOINT_TYPE_BOOLEAN) {
                                    valueKey[currentIndex]
                                } else {
                                    valueKey[this.currentIndex].toString()
                                }
                            }
                        }
                    }
                } else if (functionType == DpCodeType.FUNCTION_TYPE_LIGHT.type) {
                    // The whole display value is stored as "rgba" in the extra map, whatever light
                    // data points follow.
                    this.currentValue = selDpDisplayValue
                    extraPropertyStr["rgba"] = selDpDisplayValue

                    // Each data point is mapped by its light type. Color variants set functionCode
                    // to the color type and brightness sets it to the white type, so a later point
                    // overwrites an earlier one's functionCode.
                    deviceActionDataList?.forEach { dpData ->
                        when (dpData.lightType) {
                            LightType.LIGHT_TYPE_COLOR_MATTER -> {
                                (selDpValue as LightDeviceChooseBean).matterColor.apply {
                                    dpData.dpValueTypeData.currentValueKey = this
                                    executorPropertyStr[dpData.dpId.toString()] = this
                                    extraPropertyStr["functionCode"] = LightType.LIGHT_TYPE_COLOR.type
                                }
                            }

                            LightType.LIGHT_TYPE_COLOR_BEACON -> {
                                (selDpValue as LightDeviceChooseBean).beaconColor.apply {
                                    dpData.dpValueTypeData.currentValueKey = this
                                    executorPropertyStr[dpData.dpId.toString()] = this
                                    extraPropertyStr["functionCode"] = LightType.LIGHT_TYPE_COLOR.type
                                }
                            }

                            LightType.LIGHT_TYPE_COLOR_NEW -> {
                                (selDpValue as LightDeviceChooseBean).colorNewStr.apply {
                                    dpData.dpValueTypeData.currentValueKey = this
                                    executorPropertyStr[dpData.dpId.toString()] = this
                                    extraPropertyStr["functionCode"] = LightType.LIGHT_TYPE_COLOR.type
                                }
                            }

                            LightType.LIGHT_TYPE_COLOR_OLD,
                            LightType.LIGHT_TYPE_COLOR_LEGACY -> {
                                (selDpValue as LightDeviceChooseBean).colorOldRgb.apply {
                                    dpData.dpValueTypeData.currentValueKey = this
                                    executorPropertyStr[dpData.dpId.toString()] = this
                                    extraPropertyStr["functionCode"] = LightType.LIGHT_TYPE_COLOR.type
                                }
                            }

                            LightType.LIGHT_TYPE_BRIGHT -> {
                                (selDpValue as LightDeviceChooseBean).brightness.apply {
                                    dpData.dpValueTypeData.currentValueKey = this
                                    executorPropertyStr[dpData.dpId.toString()] = this
                                    extraPropertyStr["functionCode"] =
                                        LightType.LIGHT_TYPE_WHITE.type
                                }
                            }

                            // Color temperature sets no functionCode, so the one set by another
                            // point in the list stays.
                            LightType.LIGHT_TYPE_TEMP -> {
                                (selDpValue as LightDeviceChooseBean).temp.apply {
                                    dpData.dpValueTypeData.currentValueKey = this
                                    executorPropertyStr[dpData.dpId.toString()] = this
                                }
                            }

                            else -> {
                                // Unrecognised light types pass on the value already held in the
                                // bean, unchanged.
                                executorPropertyStr[dpData.dpId.toString()] =
                                    dpData.dpValueTypeData.currentValueKey
                            }
                        }
                    }
                }
            }
        }

        // The flag combination decides both the array length and the order, so callers index [0]
        // only when asking for a single map.
        return if (needExecutorProperty && needExtraProperty) {
            arrayOf(executorPropertyStr, extraPropertyStr)
        } else if (needExecutorProperty) {
            arrayOf(executorPropertyStr)
        } else {
            arrayOf(extraPropertyStr)
        }

    }

    override fun build(): Any {
        val actionBase = ActionBase()

        // Priority: step actions use "dpStep", then group devices use "deviceGroupDpIssue", and
        // any other action uses the default "dpIssue".
        actionBase.actionExecutor =
            if (isStep) "dpStep" else if (deviceActionDetailData?.deviceType == DeviceType.GROUP_DEVICE) "deviceGroupDpIssue" else actionExecutor
        // construct(true) requests only the executor map, so index 0 is that map.
        actionBase.executorProperty =
            (if (executorProperty.isNullOrEmpty()) construct(true)[0] else executorProperty) as Map<String, Any>?
        if (actionBase.executorProperty?.containsValue("toggle") == true) {
            actionBase.actionExecutor = "toggle"
        }
        // Derived the same way as the executor map, so construct() runs a second time and rewrites
        // the same bean fields.
        actionBase.extraProperty = if (extraProperty.isNullOrEmpty()) {
            construct(needExecutorProperty = false, needExtraProperty = true)[0]
        } else {
            extraProperty
        } as Map<String, Any>?
        actionBase.entityId = devId
        return actionBase
    }

    companion object DEFAULT {
        /**
         * Fallback executor name used by build() for single, non-step devices.
         */
        const val actionExecutor = "dpIssue"
        const val entityId = "devId"
    }
}
