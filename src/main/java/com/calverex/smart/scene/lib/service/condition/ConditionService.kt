/*
 * Relays scene-condition lookups (all conditions, extended conditions, a city by id or
 * coordinates, a country's cities) and a permission/location report to one shared SceneBusiness.
 * Each query method passes its arguments on unchanged together with an anonymous
 * Business.ResultListener. That listener maps the network outcome onto the caller's
 * IResultCallback: failures become onError and successes become onSuccess. Callbacks are optional,
 * and a null callback makes the request run with its result silently dropped. The object is a
 * singleton, so every caller shares the same SceneBusiness for the life of the process.
 */
package com.calverex.smart.scene.lib.service.condition

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.api.service.IConditionService
import com.calverex.smart.scene.lib.service.SceneBusiness
import com.calverex.smart.scene.model.condition.ConditionItemList
import com.calverex.smart.scene.model.condition.LocationCity
import com.calverex.smart.scene.model.ext.ExtendItem

/**
 * condition interface management
 */
object ConditionService : IConditionService {
    /**
     * Created once when the object is first used and never replaced or released, since onDestroy
     * leaves it untouched.
     */
    private val conditionBusiness: SceneBusiness = SceneBusiness()

    /**
     * get all conditions
     * @param relationId
     * @param showFahrenheit
     * @param windSpeedUnit
     * @param callback
     */
    override fun getConditionAll(
        relationId: Long,
        showFahrenheit: Boolean,
        windSpeedUnit: String?,
        callback: IResultCallback<ConditionItemList>?
    ) {
        // The listener below is the only link between the network layer and the caller; apiName is
        // ignored on both paths.
        conditionBusiness.getConditionAll(
            relationId,
            showFahrenheit,
            windSpeedUnit,
            object : Business.ResultListener<ConditionItemList> {
                override fun onFailure(
                    bizResponse: BusinessResponse?,
                    bizResult: ConditionItemList?,
                    apiName: String?
                ) {
                    // On failure the partial bizResult is discarded and only code and message pass
                    // through; if bizResponse is null, both arrive as null.
                    callback?.let { it.onError(bizResponse?.errorCode, bizResponse?.errorMsg) }
                }

                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ConditionItemList?,
                    apiName: String?
                ) {
                    // The result is forwarded as received, so a null bizResult reaches the caller
                    // as onSuccess(null) rather than as an error.
                    callback?.let { it.onSuccess(bizResult) }
                }
            })
    }

    /**
     * get extend conditions
     * @param relationId
     * @param callback
     */
    override fun getExtendConditions(
        relationId: Long, callback: IResultCallback<ArrayList<ExtendItem>?>?
    ) {
        // Uses the two-argument SceneBusiness overload with no app version; getExtendConditionsV2
        // differs only by passing appVersion through.
        conditionBusiness.getExtendConditions(
            relationId,
            object : Business.ResultListener<ArrayList<ExtendItem>?> {
                override fun onFailure(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<ExtendItem>?,
                    apiName: String?
                ) {
                    callback?.let { it.onError(bizResponse?.errorCode, bizResponse?.errorMsg) }
                }

                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<ExtendItem>?,
                    apiName: String?
                ) {
                    callback?.let { it.onSuccess(bizResult) }
                }
            })
    }

    override fun getExtendConditionsV2(
        relationId: Long, appVersion: String, callback: IResultCallback<ArrayList<ExtendItem>?>?
    ) {
        // Same adapter as getExtendConditions, but appVersion is handed to SceneBusiness
        // unchanged, with no checks here.
        conditionBusiness.getExtendConditions(
            relationId, appVersion,
            object : Business.ResultListener<ArrayList<ExtendItem>?> {
                override fun onFailure(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<ExtendItem>?,
                    apiName: String?
                ) {
                    callback?.let { it.onError(bizResponse?.errorCode, bizResponse?.errorMsg) }
                }

                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<ExtendItem>?,
                    apiName: String?
                ) {
                    callback?.let { it.onSuccess(bizResult) }
                }
            })
    }

    override fun getLocalByCityId(cityId: Long, callback: IResultCallback<LocationCity?>?) {
        // The listener is typed with non-null LocationCity, yet its parameters are nullable, so a
        // null result can still reach the callback.
        conditionBusiness.getLocalByCityId(cityId, object : Business.ResultListener<LocationCity> {
            override fun onFailure(
                bizResponse: BusinessResponse?,
                bizResult: LocationCity?,
                apiName: String?
            ) {
                callback?.let { it.onError(bizResponse?.errorCode, bizResponse?.errorMsg) }
            }

            override fun onSuccess(
                bizResponse: BusinessResponse?,
                bizResult: LocationCity?,
                apiName: String?
            ) {
                callback?.let { it.onSuccess(bizResult) }
            }
        })
    }

    override fun getLocalByCoordinate(
        lon: String,
        lat: String,
        callback: IResultCallback<LocationCity?>?
    ) {
        // Longitude and latitude travel as strings and are neither parsed nor validated before the
        // request; note the order is lon first, then lat.
        conditionBusiness.getLocalByCoordinate(
            lon
            , lat,
            object : Business.ResultListener<LocationCity?> {
                override fun onFailure(
                    bizResponse: BusinessResponse?,
                    bizResult: LocationCity?,
                    apiName: String?
                ) {
                    callback?.let { it.onError(bizResponse?.errorCode, bizResponse?.errorMsg) }
                }

                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: LocationCity?,
                    apiName: String?
                ) {
                    callback?.let { it.onSuccess(bizResult) }
                }
            })
    }

    override fun getLocalCityAll(countryCode: String, callback: IResultCallback<List<LocationCity?>?>?) {
        // The listener receives ArrayList<LocationCity>?, which the callback accepts as
        // List<LocationCity?>? because Kotlin's List is covariant.
        conditionBusiness.getLocalCityAll(
            countryCode,
            object : Business.ResultListener<ArrayList<LocationCity>?> {
                override fun onFailure(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<LocationCity>?,
                    apiName: String?
                ) {
                    callback?.let { it.onError(bizResponse?.errorCode, bizResponse?.errorMsg) }
                }

                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<LocationCity>?,
                    apiName: String?
                ) {
                    callback?.let { it.onSuccess(bizResult) }
                }
            })
    }

    /**
     * Cancels nothing and keeps conditionBusiness, so listeners already handed to SceneBusiness
     * are not detached here.
     */
    override fun onDestroy() {
    }

    override fun reportPermissionAndLatlon(
        hasPositionPermission: Boolean,
        lon: String?,
        lat: String?
    ) {
        // Takes no listener, so callers cannot learn whether the report succeeded; lon and lat may
        // be null.
        conditionBusiness.reportPermissionAndLatlon(hasPositionPermission, lon, lat)
    }
}
