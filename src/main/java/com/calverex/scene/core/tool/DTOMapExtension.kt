/*
 * Turns scene-model transfer objects into UI beans for device actions and device conditions.
 * mapToDeviceActionData builds a DeviceActionDetailBean and passes its data points to
 * transferDeviceDp. transferDeviceDp fills the bean's deviceActionDataList and, when an existing
 * SceneAction is given, pre-selects values from its executorProperty and sets isHasEdit on a
 * match. mapToDeviceConditionData builds a DeviceConditionData from a ConditionItemDetail,
 * deriving an option list, a numeric picker and struct property data from the data point type.
 * JSON strings held in the DTOs are parsed with fastjson along the way.
 */
package com.calverex.scene.core.tool

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.TypeReference
import com.calverex.scene.core.util.DeviceUtils
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.condition.ConditionItemDetail
import com.calverex.smart.scene.model.constant.DatapointType
import com.calverex.smart.scene.model.constant.DeviceType
import com.calverex.smart.scene.model.constant.LightType
import com.calverex.smart.scene.model.device.ActionDeviceDataPointDetail
import com.calverex.smart.scene.model.device.ActionDeviceDataPointList
import com.calverex.smart.scene.model.device.DeviceActionData
import com.calverex.smart.scene.model.device.DeviceActionDetailBean
import com.calverex.smart.scene.model.device.DeviceConditionData
import com.calverex.smart.scene.model.device.DpCodeType
import com.calverex.smart.scene.model.device.DpEnumTypeData
import com.calverex.smart.scene.model.device.DpValueTypeData
import com.calverex.smart.scene.model.device.OtherTypeData
import com.calverex.smart.scene.model.device.StructTypeData
import com.calverex.smart.scene.model.device.StructTypePropertyBasicData
import com.calverex.smart.scene.model.device.StructTypePropertyData
import com.calverex.smart.scene.model.device.StructTypePropertyOptionsData
import com.calverex.smart.scene.model.device.StructTypePropertyValueData
import com.calverex.smart.scene.model.device.StructTypeValueData
import com.calverex.smart.scene.model.device.ValueTypeData

// 使用 property id 作为 dpId 的实体类型
private val CONDITION_DEVICE_LIST = arrayOf(1, 7)
/**
 * 功能数据点列表转换为设备动作 uiBean 对象
 */
fun ActionDeviceDataPointList.mapToDeviceActionData(
    entityId: String,
    deviceId: String,
    deviceType: DeviceType,
    sceneAction: SceneAction? = null,
    togglePreFilter: () -> Boolean = { false }
): DeviceActionDetailBean? {
    // Null or empty dataPoints gives no bean at all rather than an empty one. This guard also
    // keeps transferDeviceDp's actionDeviceDataPointList[0] access in the common branch from
    // failing on an empty list.
    if (dataPoints.isNullOrEmpty()) return null
    return DeviceActionDetailBean(id, functionName, functionType, entityId).apply {
        this.deviceId = deviceId
        this.deviceType = deviceType
        // The right side is qualified with the list receiver; an unqualified jumpUrl inside apply
        // would resolve to the bean's own property.
        this.jumpUrl = this@mapToDeviceActionData.jumpUrl
        // Runs after deviceId and deviceType are set; transferDeviceDp reads entityId, which the
        // constructor already set, for value-type lookups.
        transferDeviceDp(this@mapToDeviceActionData.dataPoints, sceneAction, this, togglePreFilter)
    }
}

/**
 * 将设备数据点详情本地列表显示为 uiBean 对象
 */
fun ConditionItemDetail.mapToDeviceConditionData(devId: String): DeviceConditionData {
    // type is the raw type string, null when property or its inner property is missing; each when
    // below switches on DatapointType.getByValue of it, and unmatched results fall to the else
    // branches.
    val type = property?.property?.type
    val valueRangeList = when (DatapointType.getByValue(type)) {
        DatapointType.DATAPOINT_TYPE_STRING, DatapointType.DATAPOINT_TYPE_RAW -> {
            listOf(
                // 对于 string 与 raw, 不需要选择，只有一个选项，也就是全部，请注意。
                OtherTypeData(
                    datapointKey = property?.id ?: "",
                    datapointOption = entityName ?: "",
                    checked = false
                )
            )
        }
        else -> {
            // Each valueRangeJson entry is read as a [key, label] pair, so ["1", "On"] becomes key
            // "1" and option "On". Entries with fewer than two elements are kept with an empty key
            // and label, and a null valueRangeJson gives an empty list.
            valueRangeJson?.map { range ->
                OtherTypeData(
                    datapointKey = if (range.size < 2) {
                        ""
                    } else {
                        range[0]?.toString() ?: ""
                    },
                    datapointOption = if (range.size < 2) {
                        ""
                    } else {
                        range[1]?.toString() ?: ""
                    },
                    checked = false
                )
            } ?: listOf()
        }
    }.let {
        // duration 默认包含全部
        val retList = mutableListOf<OtherTypeData>()
        // For the duration calType with a non-empty list, the result is the real options followed
        // by a second copy of every valueRangeJson entry flagged virtualItem. Two ranges therefore
        // give four items, the last two virtual. For string or raw types the first part is the
        // single catch-all option.
        if ("duration" == condCalExtraInfo?.calType && it.isNotEmpty()) {
            retList.addAll(it)
            valueRangeJson?.map { range ->
                OtherTypeData(
                    datapointKey = if (range.size < 2) {
                        ""
                    } else {
                        range[0]?.toString() ?: ""
                    },
                    datapointOption = if (range.size < 2) {
                        ""
                    } else {
                        range[1]?.toString() ?: ""
                    },
                    virtualItem = true,
                    checked = false
                )
            }?.let { all ->
                retList.addAll(all)
            }
            retList
        } else {
            // Any other calType, or an empty list, passes through unchanged.
            it
        }
    }

    // 对于数值类型，需要另外生成一个数值选择器，供用户操作
    val valueTypeData = when (DatapointType.getByValue(type)) {
        DatapointType.DATAPOINT_TYPE_VALUE -> {
            // 数据类型
            val min = property?.property?.min ?: 0
            // operators is a JSON array string; only the first operator is paired with true as the
            // default. ["==", ">"] becomes [("==", true), (">", false)], and a null parse result
            // gives an empty list.
            val manor = JSON.parseArray(operators, String::class.java)?.mapIndexed { index, s ->
                Pair(s, index == 0)
            } ?: listOf()
            val unit = property?.property?.unit ?: ""
            // The picker starts at min; a missing min, max, step or scale is replaced by 0.
            ValueTypeData(
                min = min,
                value = min,
                operators = manor,
                unit = unit,
                scale = property?.property?.scale ?: 0,
                max = property?.property?.max ?: 0,
                step = property?.property?.step ?: 0
            )
        }
        else -> {
            // Only value-type data points get a numeric picker.
            null
        }
    }

    val structTypeData = when (DatapointType.getByValue(type)) {
        DatapointType.DATAPOINT_TYPE_STRUCT -> {
            // Only property keys that also appear in structElementJson survive; the others map to
            // null and mapNotNull drops them.
            val value = property?.property?.properties?.entries?.mapNotNull {
                val structPro = structElementJson[it.key]
                if (structPro != null) {
                    // This local type shadows the outer raw type string inside the lambda. A
                    // typeSpec type that getByValue cannot resolve is treated as ENUM.
                    val type = DatapointType.getByValue(it.value.typeSpec?.type)
                        ?: DatapointType.DATAPOINT_TYPE_ENUM
                    // Value-type properties get picker data with the first operator preselected
                    // and limits defaulting to 0. Enum and boolean properties get options from
                    // structPro.range, and every other type gets neither.
                    StructTypePropertyData(
                        basicData = StructTypePropertyBasicData(
                            id = it.value.id,
                            // 数据类型
                            type = type,
                            // 属性编码
                            propertyKey = it.key,
                            // 属性名
                            propertyOption = structPro.name
                        ),
                        // 单个属性值值
                        valueData = if (type == DatapointType.DATAPOINT_TYPE_VALUE) {
                            // 数据类型需要用户侧手动进行选择
                            StructTypePropertyValueData(
                                null,
                                // 运算符
                                operators = JSON.parseArray(
                                    structPro.operators,
                                    String::class.java
                                )?.mapIndexed { index, s ->
                                    Pair(s, index == 0)
                                } ?: listOf(),
                                unit = it.value.typeSpec?.unit ?: "",
                                min = it.value.typeSpec?.min ?: 0,
                                max = it.value.typeSpec?.max ?: 0,
                                step = it.value.typeSpec?.step ?: 0,
                                scale = it.value.typeSpec?.scale ?: 0
                            )
                        } else {
                            // 数据类型，不需要用户侧手动进行选择
                            null
                        },
                        optionsData = if (type == DatapointType.DATAPOINT_TYPE_ENUM ||
                            type == DatapointType.DATAPOINT_TYPE_BOOLEAN
                        ) {
                            // 对于所有的离散类型，都有更多的信息进行选择
                            StructTypePropertyOptionsData(
                                structPro.range?.map { range ->
                                    StructTypeValueData(
                                        propertyValueKey = if (range.size < 2) {
                                            ""
                                        } else {
                                            // Same [key, label] pair rule as the top-level ranges:
                                            // fewer than two elements yields empty strings.
                                            range[0]?.toString() ?: ""
                                        },
                                        propertyValueOption = if (range.size < 2) {
                                            ""
                                        } else {
                                            range[1]?.toString() ?: ""
                                        },
                                        checked = false
                                    )
                                }
                            )
                        } else {
                            // 数值型，则不需要用户侧手动进行选择了
                            null
                        }
                    )
                } else {
                    null
                }
            }?.sortedBy { it.basicData.id }
            // value is null only when properties itself is null; if no key matches, the result is
            // a StructTypeData over an empty list. The list was sorted by property id, so its
            // order does not depend on map iteration.
            value?.let {
                StructTypeData(it)
            }
        }
        else -> {
            null
        }
    }

    // An unresolved data point type falls back to ENUM here, and the trailing positional null
    // fills the parameter that follows datapointCode.
    return DeviceConditionData(
        deviceId = devId,
        datapointType = DatapointType.getByValue(type) ?: DatapointType.DATAPOINT_TYPE_ENUM,
        // CONDITION_DEVICE_LIST 中的实体类型, property id 即设备 dpId；其余使用 item id。
        datapointId = if (entityType in CONDITION_DEVICE_LIST) {
            // For entity types 1 and 7 the property id must parse as a Long, otherwise this
            // throws.
            property!!.id.toLong()
        } else {
            id
        },
        datapointName = entityName,
        deviceIcon = newIcon ?: "",
        valueTypeData = valueTypeData,
        otherTypeData = valueRangeList,
        entityType = entityType,
        extraInfo = condCalExtraInfo,
        mcGroups = mcGroups,
        structTypeData = structTypeData,
        jumpUrl = jumpUrl,
        datapointCode = property?.code,
        null
    )
}

/**
 * 将数据点列表转换为设备动作数据列表。
 * lightType 是针对灯类设备的类型标签，dpType 是数据点类型。
 */
private fun transferDeviceDp(
    actionDeviceDataPointList: List<ActionDeviceDataPointDetail>,
    sceneAction: SceneAction?,
    deviceActionDetailBean: DeviceActionDetailBean,
    togglePreFilter: () -> Boolean
) {
    // The list is always assigned to the bean at the end, even when empty, which happens for
    // unrecognised function types. Any earlier list on the bean is replaced.
    val dataList = mutableListOf<DeviceActionData>()
    // Common functions use only the first data point, while light functions turn every data point
    // into an item.
    when (deviceActionDetailBean.functionType) {
        // 数据点管理
        DpCodeType.FUNCTION_TYPE_COMMON.type -> {
            // A non-editable first data point produces no item, leaving deviceActionDataList
            // empty.
            val actionDeviceDataPointDetail = actionDeviceDataPointList[0]
            if (actionDeviceDataPointDetail.isEditable) {
                val item = DeviceActionData(
                    actionDeviceDataPointDetail.id,
                    actionDeviceDataPointDetail.dpName,
                    actionDeviceDataPointDetail.dpId,
                    actionDeviceDataPointDetail.isEditable,
                    actionDeviceDataPointDetail.stepHighDpProperty,
                    actionDeviceDataPointDetail.stepLowDpProperty
                )
                item.dpCode = actionDeviceDataPointDetail.dpCode
                if (sceneAction == null) {
                    // This mutates the input DTO. Clearing defaultValue makes the value and enum
                    // pre-selection below start from nothing when there is no scene action.
                    actionDeviceDataPointDetail.defaultValue = null
                } else {
                    val property = sceneAction.executorProperty
                    if (property != null) {
                        // For light advanced-ability actions, dpId is the first data point of the
                        // first advanced function whose dpId appears as a key in executorProperty.
                        // If none match it is null, and the lookup below uses the string "null".
                        val dpId = if (deviceActionDetailBean.isLightAdvancedAbilityAction) {
                            deviceActionDetailBean.advancedFunctions?.firstOrNull { function ->
                                function.dataPoints?.let { data->
                                    data.size > 0 && property.containsKey(data[0].dpId.toString())
                                } ?: false
                            }?.dataPoints?.get(0)?.dpId
                        } else {
                            actionDeviceDataPointDetail.dpId
                        }

                        // Prefills only when executorProperty has exactly one entry, keyed by
                        // dpId; {"20": true} with dpId 20 sets defaultValue to true and marks the
                        // bean edited. Multi-key maps carrying "dpId" are handled after the
                        // type-specific block.
                        if (property.size == 1 && property.containsKey(dpId.toString())) {
                            actionDeviceDataPointDetail.defaultValue = property[dpId.toString()]
                            deviceActionDetailBean.isHasEdit = true
                        }
                    }
                }

                // The type comes from the "type" field of the dpProperty JSON. A missing or
                // unknown type becomes STRING, and a parse failure is logged and also becomes
                // STRING.
                val type = try {
                    val map = JSON.parseObject(
                        actionDeviceDataPointDetail.dpProperty,
                        object : TypeReference<LinkedHashMap<String, Any?>>() {}
                    )
                    // The ordinal cut-off depends on DatapointType's declaration order, so
                    // reordering that enum changes which types collapse to STRING.
                    val retType =
                        DatapointType.getByValue(map["type"]?.toString())
                            ?: DatapointType.DATAPOINT_TYPE_STRING
                    // 序号不小于 5 的类型目前也使用 string 方式表示
                    if (retType.ordinal >= 5) {
                        DatapointType.DATAPOINT_TYPE_STRING
                    } else {
                        retType
                    }
                } catch (e: Exception) {
                    L.e("DTOMap", "dpProperty parseObject failed.")
                    DatapointType.DATAPOINT_TYPE_STRING
                }
                item.datapointType = type
                when {
                    item.datapointType == DatapointType.DATAPOINT_TYPE_VALUE -> {
                        // entityId is passed as the device id for this lookup.
                        val deviceDpValueType = DeviceUtils.getDeviceDpValueType(
                            deviceId = deviceActionDetailBean.entityId,
                            dpId = actionDeviceDataPointDetail.dpId
                        )
                        item.dpValueType = deviceDpValueType

                        var dpValueTypeData = DpValueTypeData()
                        // An empty dpProperty leaves the default-constructed DpValueTypeData in
                        // place.
                        if (!actionDeviceDataPointDetail.dpProperty.isNullOrEmpty()) {
                            dpValueTypeData =
                                JSON.parseObject(
                                    actionDeviceDataPointDetail.dpProperty,
                                    DpValueTypeData::class.java
                                )
                        }
                        // defaultValue must render as an integer string, because it goes through
                        // toString().toInt(). A defaultValue of 30 selects 30, and a null
                        // defaultValue selects min.
                        dpValueTypeData.currentValueKey =
                            actionDeviceDataPointDetail.defaultValue?.toString()
                                ?.toInt() ?: dpValueTypeData.min

                        item.dpValueTypeData = dpValueTypeData
                    }

                    // Struct and array items are still added to the list, with no type-specific
                    // data attached.
                    item.datapointType == DatapointType.DATAPOINT_TYPE_STRUCT ||
                            item.datapointType == DatapointType.DATAPOINT_TYPE_ARRAY -> {
                        // struct 还未支持。后续需要支持时，可补充
                    }

                    else -> {
                        val dpEnumTypeData = DpEnumTypeData()
                        val jsonArray =
                            if (actionDeviceDataPointDetail.valueRangeJson != null) {
                                // valueRangeJson must parse to a JSON array whose entries are
                                // themselves [key, label] arrays, since both casts assume that
                                // shape.
                                JSON.parse(actionDeviceDataPointDetail.valueRangeJson) as JSONArray
                            } else {
                                JSONArray()
                            }
                        val enumStringList = mutableListOf<String>()
                        val enumStringKey = mutableListOf<Any>()
                        // togglePreFilter is called once per entry; when it returns true, entries
                        // keyed "toggle" are skipped. Keys and labels are added together, so their
                        // indices stay aligned.
                        jsonArray.forEach { any ->
                            if (togglePreFilter() && TextUtils.equals((any as JSONArray)[0].toString(), "toggle")) {
                                return@forEach
                            }
                            enumStringList.add((any as JSONArray)[1].toString())
                            enumStringKey.add(any[0])
                            if (actionDeviceDataPointDetail.defaultValue != null && TextUtils.equals(
                                    actionDeviceDataPointDetail.defaultValue.toString(),
                                    any[0].toString()
                                )
                            ) {
                                // The index counts filtered entries only, and a later match
                                // overwrites an earlier one.
                                // [["on","On"],["toggle","T"],["off","Off"]] with the filter on
                                // and default "off" gives values [On, Off] and currentIndex 1.
                                dpEnumTypeData.currentIndex = enumStringKey.size - 1
                            }
                        }
                        val value = enumStringList
                        dpEnumTypeData.value = value
                        dpEnumTypeData.valueKey = enumStringKey
                        item.dpEnumTypeData = dpEnumTypeData
                    }
                }
                // A second matching path: an executorProperty carrying a "dpId" entry that equals
                // this dpId, as either a number or its string form, supplies step and type and
                // marks the bean edited. For example, {"dpId": 22, "step": 10} sets step 10 on the
                // item for dpId 22.
                if (sceneAction != null) {
                    sceneAction.executorProperty?.let { map ->
                        val dpId = map["dpId"]
                        if (dpId == actionDeviceDataPointDetail.dpId || dpId == actionDeviceDataPointDetail.dpId.toString()) {
                            if (map.containsKey("step")) {
                                // The step value must render as an integer string.
                                item.step = map["step"].toString().toInt()
                            }
                            if (map.containsKey("type")) {
                                item.type = map["type"].toString()
                            }
                            deviceActionDetailBean.isHasEdit = true
                        }
                    }
                }
                dataList.add(item)
            }
        }

        // 灯类设备
        DpCodeType.FUNCTION_TYPE_LIGHT.type -> {
            // Every light data point becomes an item, editable or not.
            actionDeviceDataPointList.forEach {
                val item = DeviceActionData(
                    it.id,
                    it.dpName,
                    it.dpId,
                    it.isEditable,
                    it.stepHighDpProperty,
                    it.stepLowDpProperty
                )
                // A valueType that LightType does not recognise maps to LIGHT_TYPE_NULL.
                item.lightType =
                    LightType.getValueTypeByValue(it.valueType) ?: LightType.LIGHT_TYPE_NULL
                var dpValueTypeData = DpValueTypeData()
                if (!it.dpProperty.isNullOrEmpty()) {
                    dpValueTypeData = JSON.parseObject(it.dpProperty, DpValueTypeData::class.java)
                }
                if (it.isEditable) {
                    if (sceneAction != null) {
                        sceneAction.executorProperty?.let { map ->
                            if (map.containsKey(it.dpId.toString())) {
                                // The saved value is keyed by the dpId string. Brightness and
                                // temperature are stored as Int, other light types as String, so
                                // {"22": "500"} on a brightness dpId 22 gives 500.
                                dpValueTypeData.currentValueKey = if (!TextUtils.equals(
                                        it.valueType,
                                        LightType.LIGHT_TYPE_BRIGHT.type
                                    )
                                    && !TextUtils.equals(
                                        it.valueType,
                                        LightType.LIGHT_TYPE_TEMP.type
                                    )
                                ) {
                                    map[it.dpId.toString()].toString()
                                } else {
                                    map[it.dpId.toString()].toString().toInt()
                                }
                                val extra = sceneAction.extraProperty
                                // Along this path, only an "rgba" key in extraProperty marks the
                                // bean edited; a matching dpId alone does not.
                                if (extra != null && extra.containsKey("rgba")) {
                                    deviceActionDetailBean.isHasEdit = true
                                }
                                if (map.containsKey("step")) {
                                    item.step = map["step"].toString().toInt()
                                }
                                if (map.containsKey("type")) {
                                    item.type = map["type"].toString()
                                }
                            }
                        }
                    }
                } else {
                    // Non-editable light data points always show their defaultValue, whatever the
                    // scene action holds.
                    dpValueTypeData.currentValueKey = it.defaultValue
                }
                item.dpValueTypeData = dpValueTypeData
                dataList.add(item)
            }
        }
        else -> {

        }
    }
    // Publishes the built items on the bean, which mapToDeviceActionData then returns.
    deviceActionDetailBean.deviceActionDataList = dataList
}
