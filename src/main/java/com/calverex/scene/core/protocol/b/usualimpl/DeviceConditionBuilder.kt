/*
 * Assembles a ConditionBase for a device scene condition from values collected through the
 * secondary constructor and chained setters. build() chooses the expression list in priority
 * order: an explicitly set Rule first, then a rule derived from the DeviceConditionData datapoint
 * type (struct, value, raw/string, or boolean/enum/duration), then a lock-member rule when the
 * entity type is 11. Extra info follows the same order: a non-empty map from setExtraInfo wins,
 * then extras derived from the condition data and the unit, percent and timing setters, then
 * lock-member extras for type 11. Every setter must run before build(), which only reads the
 * builder's fields.
 */
package com.calverex.scene.core.protocol.b.usualimpl

import com.calverex.scene.core.bean.ConditionBase
import com.calverex.scene.core.enumerate.CondType
import com.calverex.scene.core.enumerate.ExprType
import com.calverex.scene.core.protocol.b.IConditionBuilder
import com.calverex.scene.core.protocol.expr.Rule
import com.calverex.scene.core.protocol.expr.usualimpl.BoolRule
import com.calverex.scene.core.protocol.expr.usualimpl.CalculateRule
import com.calverex.scene.core.protocol.expr.usualimpl.EnumRule
import com.calverex.scene.core.protocol.expr.usualimpl.LockMemberRule
import com.calverex.scene.core.protocol.expr.usualimpl.RawRule
import com.calverex.scene.core.protocol.expr.usualimpl.StructPropertyRule
import com.calverex.scene.core.protocol.expr.usualimpl.StructRule
import com.calverex.scene.core.protocol.expr.usualimpl.ValueRule
import com.calverex.scene.core.protocol.extra.usualimpl.DeviceCalculateDpExtra
import com.calverex.scene.core.protocol.extra.usualimpl.DeviceDpCapabilityExtra
import com.calverex.scene.core.protocol.extra.usualimpl.DeviceDpPercent1Extra
import com.calverex.scene.core.protocol.extra.usualimpl.DeviceDpPercentExtra
import com.calverex.scene.core.protocol.extra.usualimpl.DeviceTempDpExtra
import com.calverex.scene.core.protocol.extra.usualimpl.LockMemberExtra
import com.calverex.scene.core.protocol.extra.usualimpl.PirDeviceDpExtra
import com.calverex.scene.core.tool.isMatterColorTempDp
import com.calverex.scene.core.util.DeviceUtils
import com.calverex.scene.core.util.PercentUtils
import com.calverex.scene.core.util.TempUtils
import com.calverex.smart.scene.model.constant.DatapointType
import com.calverex.smart.scene.model.device.DeviceConditionData

/**
 * 设备条件构建类
 *
 * 用于构建普通设备（开关、灯等）的条件配置，支持多种数据点类型的条件构建。
 * 包括布尔型、数值型、枚举型、结构体型等数据点的条件设置。
 *
 */
class DeviceConditionBuilder() : IConditionBuilder {
    companion object DEFAULT {
        /**
         * 实体类型：设备
         */
        @JvmField
        val entityType = 1

        /**
         * 实体ID字段名
         */
        @JvmField
        val entityId = "deviceId"

        /**
         * 实体名称字段名
         */
        @JvmField
        val entityName = "deviceName"

        /**
         * 实体子ID字段名（数据点ID）
         */
        @JvmField
        val entitySubIds = "dpId"

        /**
         * 百分比值类型：0-100
         */
        @JvmField
        val VALUE_TYPE_PERCENT = "percent"

        /**
         * 百分比值类型：1-100
         */
        @JvmField
        val VALUE_TYPE_PERCENT_SECOND = "percent1"
    }

    @Deprecated("not in use")
    private var devName: String = ""
    /**
     * These fields are copied into ConditionBase as entityId and entitySubIds when build() runs.
     */
    private var devId: String = ""
    private var dpId: String = ""
    /**
     * Stays EXPR_MATCH unless the constructor sees a raw or string datapoint or setCondType
     * overrides it; a setCondType call made after construction wins over the constructor's choice.
     */
    private var condType: CondType = CondType.EXPR_MATCH
    /**
     * When set, this rule's expr is used as-is and deviceConditionData is ignored when building
     * the expression, though the data is still used for extra info.
     */
    private var rule: Rule? = null
    /**
     * A non-empty map here replaces every derived extra in build(); an empty map is treated like
     * null.
     */
    private var extraInfo: Map<String, Any>? = null
    /**
     * Becomes ConditionBase.entityType, but the struct branch of build() overwrites it with 30.
     */
    private var entityTypeCode: Int = 1

    // 复杂类型相关
    private var deviceConditionData: DeviceConditionData? = null
    /**
     * Read as an Int for value datapoints, where a non-Int gives 0, and as a String for the entity
     * type 11 lock-member rule, where a non-String gives an empty string.
     */
    private var chooseValue: Any? = null
    /**
     * The next four fields feed DeviceTempDpExtra only when the datapoint's unit is a temperature
     * unit; when unset they fall back to "", "", 0 and an empty map.
     */
    private var tempUnit: String? = null
    private var originTempUnit: String? = null
    private var dpScale: Int? = null
    private var convertTemp: Map<String, Int>? = null
    /**
     * Stored but not read by build(), which derives percent extras from the schema and the value
     * data instead.
     */
    private var percent: Map<String, String>? = null
    private var percent1: Map<String, String>? = null
    /**
     * timeWindow and maxSeconds are read only for duration-calculated items; timeWindow defaults
     * to 0 and maxSeconds may stay null.
     */
    private var timeWindow: Long? = null
    private var maxSeconds: Long? = null
    private var calType: String? = null
    /**
     * Passed to LockMemberExtra only when build() reaches the entity type 11 fallback for extras.
     */
    private var members: String? = null

    // PIR 类型设备延迟时间
    private var delayTime: String? = null

    /**
     * Chains to the no-arg constructor, so the field defaults above apply first and then these
     * arguments overwrite them.
     */
    constructor(
        deviceId: String,
        dpId: String,
        entityType: Int,
        deviceConditionData: DeviceConditionData? = null,
        chooseValue: Any? = null
    ) : this() {
        this.devId = deviceId
        this.dpId = dpId
        this.entityTypeCode = entityType
        this.deviceConditionData = deviceConditionData
        this.chooseValue = chooseValue

        // Raw and string datapoints are matched by value rather than by expression, so the
        // condition type is switched to SIMPLE_MATCH for them.
        if (deviceConditionData?.datapointType == DatapointType.DATAPOINT_TYPE_RAW
            || deviceConditionData?.datapointType == DatapointType.DATAPOINT_TYPE_STRING
        ) {
            this.condType = CondType.SIMPLE_MATCH
        }

    }

    @Deprecated("not in use")
    fun setDevName(devName: String): DeviceConditionBuilder {
        this.devName = devName
        return this
    }

    fun setDevId(devId: String): DeviceConditionBuilder {
        this.devId = devId
        return this
    }

    fun setDpId(dpId: String): DeviceConditionBuilder {
        this.dpId = dpId
        return this
    }

    fun setRule(rule: Rule): DeviceConditionBuilder {
        this.rule = rule
        return this
    }

    /**
     * The cast is unchecked, so the type argument the caller chooses only decides the static type
     * of the returned builder.
     */
    override fun <T : IConditionBuilder> setExtraInfo(extraInfo: Map<String, @JvmSuppressWildcards Any>?): T {
        this.extraInfo = extraInfo
        return this as T
    }

    override fun <T : IConditionBuilder> setCondType(condType: CondType): T {
        this.condType = condType
        return this as T
    }

    fun setTempUnit(tempUnit: String): DeviceConditionBuilder {
        this.tempUnit = tempUnit
        return this
    }

    fun setOriginTempUnit(originTempUnit: String): DeviceConditionBuilder {
        this.originTempUnit = originTempUnit
        return this
    }

    fun setDpScale(dpScale: Int): DeviceConditionBuilder {
        this.dpScale = dpScale
        return this
    }

    fun setConvertTemp(convertTemp: Map<String, Int>): DeviceConditionBuilder {
        this.convertTemp = convertTemp
        return this
    }

    fun setPercent(percent: Map<String, String>): DeviceConditionBuilder {
        this.percent = percent
        return this
    }

    fun setPercent1(percent1: Map<String, String>): DeviceConditionBuilder {
        this.percent1 = percent1
        return this
    }

    fun setTimeWindow(timeWindow: Long): DeviceConditionBuilder {
        this.timeWindow = timeWindow
        return this
    }

    fun setMaxSeconds(maxSeconds: Long): DeviceConditionBuilder {
        this.maxSeconds = maxSeconds
        return this
    }

    fun setCalType(calType: String): DeviceConditionBuilder {
        this.calType = calType
        return this
    }

    fun setChooseValue(chooseValue: Any): DeviceConditionBuilder {
        this.chooseValue = chooseValue
        return this
    }

    fun setMembers(members: String): DeviceConditionBuilder {
        this.members = members
        return this
    }

    /**
     * 设置 PIR 设备延迟时间
     *
     * @param delayTime 延迟时间
     * @return Builder 实例，支持链式调用
     */
    fun setDelayTime(delayTime: String): DeviceConditionBuilder {
        this.delayTime = delayTime
        return this
    }

    /**
     * 构建最终的条件对象
     *
     * 根据设置的参数构建 ConditionBase 对象，包括条件类型、表达式规则、额外信息等。
     *
     * @return 构建好的条件对象
     */
    override fun build(): Any {
        // Inside apply, the ConditionBase receiver is the innermost one, so these names set the
        // new object's properties and not the companion constants of the same names.
        val conditionBase = ConditionBase().apply {
            entityId = devId
            entityType = entityTypeCode
            entitySubIds = dpId
        }

        // 设置表达式规则
        val exprList = when {
            // The !! is needed because rule is a mutable property, which Kotlin cannot smart-cast
            // after the null check.
            rule != null -> mutableListOf(rule!!.expr)
            else -> {
                // If this let yields null, either because data is null or because a struct
                // datapoint has no structTypeData, the elvis below falls back to the entity-type
                // check.
                deviceConditionData?.let { data ->
                    val selectItem = data.otherTypeData?.firstOrNull { it.checked }
                    // Only the first checked item is used. For boolean datapoints a null or
                    // non-"true" key gives false; for other types a null key becomes the text
                    // "null".
                    val value = if (data.datapointType == DatapointType.DATAPOINT_TYPE_BOOLEAN) {
                        selectItem?.datapointKey.toBoolean()
                    } else {
                        selectItem?.datapointKey.toString()
                    }

                    when {
                        // Struct datapoints change the entity type to 30 before any rule is built,
                        // so the fallback below no longer sees the original type.
                        data.datapointType == DatapointType.DATAPOINT_TYPE_STRUCT -> {
                            // 结构体类型处理
                            conditionBase.entityType = 30
                            // Each struct property becomes one StructPropertyRule, and properties
                            // without a usable operator and value are dropped by mapNotNull.
                            data.structTypeData?.let { structData ->
                                val valueRules = structData.properties.mapNotNull { property ->
                                    val propertyKey = property.basicData.propertyKey
                                    val valuePair = when {
                                        property.basicData.type == DatapointType.DATAPOINT_TYPE_VALUE -> {
                                            // Operators are pairs whose second element marks the
                                            // selected one; for example, [(">", false), ("<",
                                            // true)] yields "<".
                                            val operator = property.valueData?.operators
                                                ?.firstOrNull { it.second }?.first
                                            val propertyValue = property.valueData?.value

                                            // A value property needs both a chosen operator and a
                                            // value, otherwise it is left out of the struct rule.
                                            if (operator != null && propertyValue != null) {
                                                Pair(operator, propertyValue)
                                            } else null
                                        }

                                        property.basicData.type == DatapointType.DATAPOINT_TYPE_ENUM ||
                                                property.basicData.type == DatapointType.DATAPOINT_TYPE_BOOLEAN -> {
                                            // Enum and boolean properties always compare with "=="
                                            // against the first checked option.
                                            val enumValue = property.optionsData?.propertyValues
                                                ?.firstOrNull { it.checked }?.propertyValueKey

                                            enumValue?.let {
                                                if (property.basicData.type == DatapointType.DATAPOINT_TYPE_BOOLEAN) {
                                                    // Only the exact text "true" becomes true; any other
                                                    // key, including "TRUE", becomes false.
                                                    Pair("==", it.toBooleanStrictOrNull() == true)
                                                } else {
                                                    Pair("==", it)
                                                }
                                            }
                                        }

                                        else -> null
                                    }

                                    valuePair?.let { (operator, value) ->
                                        StructPropertyRule.newInstance(propertyKey, operator, value)
                                    }
                                }
                                // An empty valueRules list still produces a StructRule.
                                mutableListOf(StructRule.newInstance(valueRules).expr)
                            }
                        }

                        data.datapointType == DatapointType.DATAPOINT_TYPE_VALUE -> {
                            // For value datapoints, the operator is the selected one and the
                            // compared value comes from chooseValue, not from the data.
                            val operator = data.valueTypeData?.operators
                                ?.firstOrNull { it.second }?.first

                            // 色温类数据点的比较方向相反
                            val newOperator = if ((data.capability == "temp" && data.isMatterColorTempDp()) || data.capability?.startsWith("mattertemp") == true) {
                                // For color-temperature datapoints the direction is inverted, so a
                                // chosen ">" with value 300 is stored as "<" 300; "==" passes
                                // through unchanged, and the matching shouldReverse flag is added
                                // to the extra info below.
                                when (operator) {
                                    ">" -> "<"
                                    "<" -> ">"
                                    else -> operator
                                }
                            } else {
                                // A null operator here falls back to "==" in the rule below.
                                operator
                            }
                            mutableListOf(
                                ValueRule.newInstance(
                                    data.datapointId.toString(),
                                    newOperator ?: "==",
                                    (chooseValue as? Int) ?: 0,
                                    ExprType.DEVICE
                                ).expr
                            )
                        }

                        // Raw and string rules carry only the datapoint id; the matched content is
                        // not part of the expression.
                        data.datapointType == DatapointType.DATAPOINT_TYPE_RAW ||
                                data.datapointType == DatapointType.DATAPOINT_TYPE_STRING -> {
                            mutableListOf(
                                RawRule.newInstance(
                                    data.datapointId.toString(),
                                    ExprType.DEVICE
                                ).expr
                            )
                        }

                        else -> {
                            // A duration-calculated item needs both the data's calType "duration"
                            // and a virtual checked item, and it takes precedence over the bool
                            // and enum cases.
                            when {
                                // duration calculated value
                                data.extraInfo?.calType == "duration" && selectItem?.virtualItem == true -> {
                                    mutableListOf(
                                        CalculateRule.newInstance(data.datapointId.toString(), value).expr
                                    )
                                }

                                // value is a Boolean only for boolean datapoints, so the else
                                // branch below always receives the String produced from the key.
                                value is Boolean -> {
                                    mutableListOf(
                                        BoolRule.newInstance(
                                            data.datapointId.toString(),
                                            value,
                                            ExprType.DEVICE
                                        ).expr
                                    )
                                }

                                else -> {
                                    mutableListOf(
                                        EnumRule.newInstance(
                                            data.datapointId.toString(),
                                            value as String,
                                            ExprType.DEVICE
                                        ).expr
                                    )
                                }
                            }
                        }
                    }
                } ?: when (conditionBase.entityType) {
                    // Reached only when no rule was set and the condition data gave no expression;
                    // entity type 11 builds a lock-member rule from chooseValue, and any other
                    // type leaves expr null.
                    11 -> {
                        mutableListOf(LockMemberRule.newInstance(chooseValue as? String ?: "").expr)
                    }

                    else -> null
                }
            }
        }

        // exprList may be null here, which leaves the condition without an expression.
        conditionBase.expr = exprList
        conditionBase.condType = condType.type

        // 设置额外信息
        conditionBase.extraInfo = extraInfo?.takeIf { it.isNotEmpty() }
            ?: deviceConditionData?.let { data ->
                mutableMapOf<String, Any>().apply {
                    // This derived map is used only when no non-empty extraInfo was set; it is
                    // non-null whenever condition data exists, even if empty, so the lock-member
                    // fallback is then skipped.
                    val selectItem = data.otherTypeData?.firstOrNull { it.checked }
                    // The temperature unit check uses the value data's unit, so it applies only
                    // when valueTypeData is present.
                    if (TempUtils.isTempUnit(data.valueTypeData?.unit)) {
                        putAll(
                            DeviceTempDpExtra(
                                tempUnit ?: "",
                                originTempUnit ?: "",
                                dpScale ?: 0,
                                convertTemp ?: emptyMap()
                            ).extra
                        )
                    }

                    // duration calculated value
                    if (data.extraInfo?.calType == "duration" && selectItem?.virtualItem == true) {
                        // This uses the same duration condition as the expression branch, so a
                        // CalculateRule always comes with its calculate extras.
                        putAll(
                            DeviceCalculateDpExtra(
                                calType ?: "",
                                timeWindow ?: 0,
                                maxSeconds
                            ).extra
                        )
                    }
                    // pir device need add delay time
                    if (data.entityType == 7) {
                        // The data's own entityType decides this, not the builder's
                        // entityTypeCode.
                        putAll(PirDeviceDpExtra(delayTime ?: "").extra)
                    }

                    // The schema lookup below takes the datapoint id as an Int key into the
                    // device's schema map.
                    if (data.datapointType == DatapointType.DATAPOINT_TYPE_VALUE && data.valueTypeData != null) {
                        val valueTypeData = data.valueTypeData
                        val displayValues = valueTypeData?.displayValue
                        val schema = DeviceUtils.getSchemaMap(data.deviceId)[data.datapointId.toInt()]
                        // The branches are exclusive and tried in order: a temperature capability
                        // with display values, then a 0–100 percent schema, then a 1–100 percent
                        // schema.
                        if (data.capability == "temp" && displayValues != null) {
                            putAll(
                                DeviceDpCapabilityExtra(
                                    data.capability,
                                    data.datapointId.toString(),
                                    displayValues
                                ).extra
                            )
                        } else if (schema?.inputType == VALUE_TYPE_PERCENT) {
                            // Stored display values win; otherwise the percent is computed from
                            // the current value and its min and max. valueTypeData is non-null
                            // here because of the enclosing check.
                            putAll(
                                DeviceDpPercentExtra(
                                    data.datapointId.toString(),
                                    displayValues ?: PercentUtils.getPercent(
                                        valueTypeData!!.value,
                                        valueTypeData.min,
                                        valueTypeData.max
                                    )
                                ).extra
                            )
                        } else if (schema?.inputType == VALUE_TYPE_PERCENT_SECOND) {
                            // This mirrors the percent case but uses the conversion for the 1–100
                            // range named by VALUE_TYPE_PERCENT_SECOND.
                            putAll(
                                DeviceDpPercent1Extra(
                                    data.datapointId.toString(),
                                    displayValues ?: PercentUtils.getPercentFromOne(
                                        valueTypeData!!.value,
                                        valueTypeData.min,
                                        valueTypeData.max
                                    )
                                ).extra
                            )
                        }
                        // This is the same color-temperature test that inverted the operator, so
                        // the flag tells consumers the comparison direction was swapped.
                        if ((data.capability == "temp" && data.isMatterColorTempDp()) || data.capability?.startsWith("mattertemp") == true) {
                            put("shouldReverse", true)
                        }
                    }
                }
            }
        // 设置锁的成员
            ?: when (conditionBase.entityType) {
                // Reached only when there is neither explicit extra info nor condition data;
                // entity type 11 gets lock-member extras built from members, defaulting to an
                // empty string.
                11 -> LockMemberExtra(members ?: "").extra
                else -> null
            }

        // The result is typed Any to satisfy IConditionBuilder, but it is always the ConditionBase
        // built here.
        return conditionBase
    }
}
