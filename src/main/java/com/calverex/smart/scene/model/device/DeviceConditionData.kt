/*
 * Holds everything needed to show and edit one device condition: the device, the datapoint and its
 * value or option data, plus four body properties (structTypeData, jumpUrl, datapointCode,
 * capability). Only the primary constructor's ten values are set by it; the secondary constructors
 * call it first and then assign the body properties. Since the generated data-class members cover
 * only primary properties, equals, hashCode and toString are written by hand to include the body
 * ones, but copy() still builds through the primary constructor, so a copy has those four
 * properties set to null.
 */
package com.calverex.smart.scene.model.device

import com.calverex.smart.scene.model.condition.ConditionExtraInfo
import com.calverex.smart.scene.model.condition.NewMCGroup
import com.calverex.smart.scene.model.constant.DatapointType

/**
 * 设备条件使用的业务数据类, 用于缓存条件Data
 * deviceId: 设备id
 * datapointType: 类型
 * datapointId: 功能点id
 * datapointName: 功能点名,可以显示的
 * deviceIcon: 设备图标
 * valueTypeData: 值类型数据
 * otherTypeData: 布尔与枚举类的选项集合
 * extraInfo: 条件的额外信息
 * capability: 能力集
 * mcGroups: mc分组
 */
data class DeviceConditionData(
    val deviceId: String,
    val datapointType: DatapointType,
    val datapointId: Long,
    val datapointName: String,
    val deviceIcon: String,
    val valueTypeData: ValueTypeData?,
    val otherTypeData: List<OtherTypeData>?,
    var entityType: Int?,
    var extraInfo: ConditionExtraInfo?,
    var mcGroups: List<NewMCGroup>?
) {
    /**
     * structTypeData: 结构体数据, 用于结构体下面各类子条件的数据填充
     * jumpUrl: 跳转地址
     */
    var structTypeData: StructTypeData? = null
    var jumpUrl: String? = null

    /**
     * datapointCode: dpCode
     */
    var datapointCode: String? = null

    /**
     * 能力集
     */
    var capability: String? = null

    /**
     * Nine-argument form: mcGroups is passed as null and all four body properties stay null.
     */
    constructor(
        deviceId: String,
        datapointType: DatapointType,
        datapointId: Long,
        datapointName: String,
        deviceIcon: String,
        valueTypeData: ValueTypeData?,
        otherTypeData: List<OtherTypeData>?,
        entityType: Int?,
        extraInfo: ConditionExtraInfo?
    ) : this(
        deviceId, datapointType, datapointId, datapointName, deviceIcon, valueTypeData, otherTypeData, entityType,
        extraInfo, null
    )

    /**
     * The primary constructor runs before this body, so structTypeData and jumpUrl are assigned
     * afterwards; datapointCode and capability stay null.
     */
    constructor(
        deviceId: String,
        datapointType: DatapointType,
        datapointId: Long,
        datapointName: String,
        deviceIcon: String,
        valueTypeData: ValueTypeData?,
        otherTypeData: List<OtherTypeData>?,
        entityType: Int?,
        extraInfo: ConditionExtraInfo?,
        mcGroups: List<NewMCGroup>?,
        structTypeData: StructTypeData?,
        jumpUrl: String?
    ) : this(
        deviceId, datapointType, datapointId, datapointName, deviceIcon, valueTypeData, otherTypeData, entityType,
        extraInfo, mcGroups
    ) {
        this.structTypeData = structTypeData
        this.jumpUrl = jumpUrl
    }

    /**
     * Only this form fills all four body properties at construction time.
     */
    constructor(
        deviceId: String,
        datapointType: DatapointType,
        datapointId: Long,
        datapointName: String,
        deviceIcon: String,
        valueTypeData: ValueTypeData?,
        otherTypeData: List<OtherTypeData>?,
        entityType: Int?,
        extraInfo: ConditionExtraInfo?,
        mcGroups: List<NewMCGroup>?,
        structTypeData: StructTypeData?,
        jumpUrl: String?,
        datapointCode: String?,
        capability: String?
    ) : this(
        deviceId, datapointType, datapointId, datapointName, deviceIcon, valueTypeData, otherTypeData, entityType,
        extraInfo, mcGroups
    ) {
        this.structTypeData = structTypeData
        this.jumpUrl = jumpUrl
        this.datapointCode = datapointCode
        this.capability = capability
    }

    // 比较时同时包含类体中声明的属性
    override fun equals(other: Any?): Boolean {
        // Same instance short-circuits the field-by-field comparison.
        if (this === other) return true
        if (other !is DeviceConditionData) return false
        if (deviceId != other.deviceId) return false
        if (datapointType != other.datapointType) return false
        if (datapointId != other.datapointId) return false
        if (datapointName != other.datapointName) return false
        if (deviceIcon != other.deviceIcon) return false
        if (valueTypeData != other.valueTypeData) return false
        if (otherTypeData != other.otherTypeData) return false
        if (entityType != other.entityType) return false
        if (extraInfo != other.extraInfo) return false
        if (mcGroups != other.mcGroups) return false
        // Body properties are compared here as well; a new body property needs a line here and in
        // hashCode, or equal objects could hash differently.
        if (jumpUrl != other.jumpUrl) return false
        if (structTypeData != other.structTypeData) return false
        if (datapointCode != other.datapointCode) return false
        if (capability != other.capability) return false
        return true
    }

    override fun hashCode(): Int {
        // Folds each property in with a multiplier of 31, and a null property adds 0. Because
        // entityType, extraInfo, mcGroups and all body properties are var, changing one after the
        // object is put into a hash-based set or map key changes this value, and lookup then
        // misses it.
        var result = deviceId.hashCode()
        result = 31 * result + datapointType.hashCode()
        // Long.hashCode xors the upper and lower 32 bits, so an id below 2^32 hashes to its low 32
        // bits.
        result = 31 * result + datapointId.hashCode()
        result = 31 * result + datapointName.hashCode()
        result = 31 * result + deviceIcon.hashCode()
        result = 31 * result + (valueTypeData?.hashCode() ?: 0)
        result = 31 * result + (otherTypeData?.hashCode() ?: 0)
        // The Int value itself is the hash here, so an entityType of 3 adds 3 and a null adds 0.
        result = 31 * result + (entityType ?: 0)
        result = 31 * result + (extraInfo?.hashCode() ?: 0)
        result = 31 * result + (mcGroups?.hashCode() ?: 0)
        result = 31 * result + (jumpUrl?.hashCode() ?: 0)
        result = 31 * result + (structTypeData?.hashCode() ?: 0)
        result = 31 * result + (datapointCode?.hashCode() ?: 0)
        result = 31 * result + (capability?.hashCode() ?: 0)
        return result
    }

    /**
     * datapointCode and capability are printed right after datapointId, not in declaration order.
     */
    override fun toString(): String {
        return "DeviceConditionData(deviceId='$deviceId', datapointType=$datapointType, datapointId=$datapointId, " +
                "datapointCode=$datapointCode, capability=$capability, datapointName='$datapointName', " +
                "deviceIcon='$deviceIcon', valueTypeData=$valueTypeData, otherTypeData=$otherTypeData, " +
                "entityType=$entityType, extraInfo=$extraInfo, mcGroups=$mcGroups, jumpUrl=$jumpUrl, " +
                "structTypeData=$structTypeData)"
    }
}
