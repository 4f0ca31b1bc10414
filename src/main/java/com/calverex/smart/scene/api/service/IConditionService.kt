package com.calverex.smart.scene.api.service

import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.condition.ConditionItemList
import com.calverex.smart.scene.model.condition.LocationCity
import com.calverex.smart.scene.model.ext.ExtendItem

/**
 * 条件模块AOP接口
 */
interface IConditionService {
    /**
     * 请求附加条件
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getExtendConditions(
        relationId: Long,
        callback: IResultCallback<ArrayList<ExtendItem>?>?
    )

    /**
     * 请求附加条件
     *
     * @param relationId 家庭ID
     * @param appVersion appVersion
     * @param callback 请求结果回调
     */
    fun getExtendConditionsV2(
        relationId: Long,
        appVersion: String,
        callback: IResultCallback<ArrayList<ExtendItem>?>?
    )

    /**
     * 请求全部天气条件
     *
     * @param relationId 家庭ID
     * @param showFahrenheit 是否是华氏度
     * @param windSpeedUnit 风速单位，默认""
     * @param callback 请求结果回调
     */
    fun getConditionAll(
        relationId: Long,
        showFahrenheit: Boolean,
        windSpeedUnit: String? = "",
        callback: IResultCallback<ConditionItemList>?
    )

    /**
     * countryCode may be null. The callback's list is nullable too, so callers must handle a null
     * result as well as an empty list.
     */
    fun getLocalCityAll(
        countryCode: String,
        callback: IResultCallback<List<LocationCity?>?>?
    )

    /**
     * Longitude comes before latitude, both as strings. Swapping them still compiles, since both
     * are String?.
     */
    fun getLocalByCoordinate(
        lon: String, lat: String,
        callback: IResultCallback<LocationCity?>?
    )

    fun getLocalByCityId(
        cityId: Long,
        callback: IResultCallback<LocationCity?>?
    )

    /**
     * There is no callback, so callers never learn whether the report went through.
     */
    fun reportPermissionAndLatlon(
        hasPositionPermission: Boolean,
        lon: String?,
        lat: String?
    )

    fun onDestroy()
}
