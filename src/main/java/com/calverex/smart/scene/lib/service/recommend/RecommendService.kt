/*
 * Exposes the scene recommendation API as a singleton that hands every request to one shared
 * SceneBusiness and translates its answer back to the caller. Each method passes its arguments to
 * the matching SceneBusiness call along with an anonymous Business.ResultListener. That listener
 * maps onSuccess to the caller's onSuccess, and onFailure to onError with the response's error
 * code and message. Results arrive asynchronously through these listeners, so no method returns a
 * value. Two device-based lookups receive raw JSON text and parse it with fastjson into ordered
 * maps before wrapping them in result models. The object holds no state of its own besides the
 * shared business instance.
 */
package com.calverex.smart.scene.lib.service.recommend

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.api.service.IRecommendService
import com.calverex.smart.scene.lib.service.SceneBusiness
import com.calverex.smart.scene.model.NormalScene
import com.calverex.smart.scene.model.RecommendScene
import com.calverex.smart.scene.model.ext.ProductUrl
import com.calverex.smart.scene.model.ext.PublicProductUrl
import com.calverex.smart.scene.model.recommend.AIGCRecommendScene
import com.calverex.smart.scene.model.recommend.AIGCRecommendSceneAddResult
import com.calverex.smart.scene.model.recommend.DeviceRecommendScene
import com.calverex.smart.scene.model.recommend.RecommendPlainScene
import com.calverex.smart.scene.model.recommend.RecommendSceneV2
import com.calverex.smart.scene.model.recommend.SectionRecommendSceneV2

/**
 * Suppresses deprecation warnings for the whole object, since it declares deprecated overrides
 * such as getCollectAll and getRecommendAll and still forwards them to the business layer.
 */
@Suppress("DEPRECATION")
object RecommendService : IRecommendService {

    /**
     * Created once when the object is first used and shared by every method, so all requests from
     * this service go through the same SceneBusiness instance.
     */
    private val recommendBusiness = SceneBusiness()

    /**
     * Adds one recommended scene built from templateId for the device devId under relationId. The
     * result object from the business layer is handed over as is.
     */
    override fun addRecommendScene(
        relationId: Long,
        devId: String,
        templateId: String,
        callback: IResultCallback<AIGCRecommendSceneAddResult>?
    ) {
        recommendBusiness.addAIGCRecommendScene(
            relationId,
            devId,
            templateId,
            object : Business.ResultListener<AIGCRecommendSceneAddResult> {
                override fun onFailure(
                    error: BusinessResponse?,
                    result: AIGCRecommendSceneAddResult?,
                    businessType: String?
                ) {
                    // On failure any partial result is dropped. The code and message come from the
                    // BusinessResponse, and both are null when the response itself is null.
                    callback?.onError(error?.errorCode, error?.errorMsg)
                }

                override fun onSuccess(
                    response: BusinessResponse?,
                    result: AIGCRecommendSceneAddResult?,
                    businessType: String?
                ) {
                    // The result is forwarded even when null, so callers must handle a null
                    // AIGCRecommendSceneAddResult on success.
                    callback?.onSuccess(result)
                }
            })
    }

    /**
     * Adds several recommended scenes in one request. templateIds is a single String forwarded
     * untouched, so combining several ids into it happens before this call.
     */
    override fun batchAddRecommendScenes(
        relationId: Long,
        devId: String,
        templateIds: String,
        callback: IResultCallback<Boolean>?
    ) {
        recommendBusiness.batchAddAIGCRecommendScene(
            relationId,
            devId,
            templateIds,
            object : Business.ResultListener<Boolean> {
                override fun onFailure(
                    error: BusinessResponse?,
                    result: Boolean?,
                    businessType: String?
                ) {
                    callback?.onError(error?.errorCode, error?.errorMsg)
                }

                override fun onSuccess(
                    response: BusinessResponse?,
                    result: Boolean?,
                    businessType: String?
                ) {
                    // A null result is reported as false, so callers of this method receive a
                    // non-null Boolean on success, unlike handleRecommend, which passes null
                    // through.
                    callback?.onSuccess(result ?: false)
                }
            })
    }

    /**
     * Marks the recommendation recommendId from recommendSource as disliked. Failure and success
     * mapping match batchAddRecommendScenes, including the null-to-false default on success.
     */
    override fun dislikeRecommend(
        relationId: Long,
        recommendId: String,
        recommendSource: String,
        callback: IResultCallback<Boolean>?
    ) {
        recommendBusiness.dislikeRecommendScene(
            relationId,
            recommendId,
            recommendSource,
            object : Business.ResultListener<Boolean> {
                override fun onFailure(
                    error: BusinessResponse?,
                    result: Boolean?,
                    businessType: String?
                ) {
                    callback?.onError(error?.errorCode, error?.errorMsg)
                }

                override fun onSuccess(
                    response: BusinessResponse?,
                    result: Boolean?,
                    businessType: String?
                ) {
                    callback?.onSuccess(result ?: false)
                }
            })
    }

    /**
     * Still forwards to the business layer even though deprecated. The list arrives as an
     * ArrayList and is passed on as a List, with null passed on as null.
     */
    @Deprecated("The business is offline and services are no longer provided.")
    override fun getCollectAll(
        relationId: Long,
        callback: IResultCallback<List<RecommendScene>>?
    ) {
        recommendBusiness.getCollectAll(
            relationId,
            object : Business.ResultListener<ArrayList<RecommendScene>> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<RecommendScene>?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: ArrayList<RecommendScene>?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }

    /**
     * Fetches the home recommendations for relationId. A null list on success reaches the caller
     * as null, not as an empty list.
     */
    override fun getHomeRecommend(
        relationId: Long,
        callback: IResultCallback<List<RecommendScene>>?
    ) {
        recommendBusiness.getHomeRecommend(
            relationId,
            object : Business.ResultListener<ArrayList<RecommendScene>> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<RecommendScene>?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: ArrayList<RecommendScene>?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }

    /**
     * Looks up a product URL for productId on site. This variant yields ProductUrl, while
     * getProductUrl below takes the same arguments but uses a separate business call and yields
     * PublicProductUrl.
     */
    override fun getOemProductUrl(
        relationId: Long,
        productId: String,
        site: String,
        callback: IResultCallback<ProductUrl>?
    ) {
        recommendBusiness.getOemProductUrl(
            relationId,
            productId,
            site,
            object : Business.ResultListener<ProductUrl> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ProductUrl?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: ProductUrl?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }

    /**
     * Same forwarding as getOemProductUrl, but through the business layer's getProductUrl and
     * typed as PublicProductUrl.
     */
    override fun getProductUrl(
        relationId: Long,
        productId: String,
        site: String,
        callback: IResultCallback<PublicProductUrl>?
    ) {
        recommendBusiness.getProductUrl(
            relationId,
            productId,
            site,
            object : Business.ResultListener<PublicProductUrl> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: PublicProductUrl?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: PublicProductUrl?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }

    /**
     * Requests sectioned discover recommendations selected by ruleGenre and quantity. Both may be
     * null and are forwarded as they are, without any default applied in this object.
     */
    override fun getRecomDiscoverAllList(
        relationId: Long,
        ruleGenre: Int?,
        quantity: Int?,
        callback: IResultCallback<List<SectionRecommendSceneV2>>?
    ) {
        recommendBusiness.getRecomDiscoverAllList(
            ruleGenre,
            quantity,
            object : Business.ResultListener<ArrayList<SectionRecommendSceneV2>> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<SectionRecommendSceneV2>?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: ArrayList<SectionRecommendSceneV2>?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }

    /**
     * Flat counterpart of getRecomDiscoverAllList: it takes the same arguments, but the result is
     * a plain list of RecommendSceneV2 instead of sections.
     */
    override fun getRecomDiscoverList(
        relationId: Long,
        ruleGenre: Int?,
        quantity: Int?,
        callback: IResultCallback<List<RecommendSceneV2>>?
    ) {
        recommendBusiness.getRecomDiscoverList(
            ruleGenre,
            quantity,
            object : Business.ResultListener<ArrayList<RecommendSceneV2>> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<RecommendSceneV2>?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: ArrayList<RecommendSceneV2>?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }

    /**
     * The replacement named here is the six-argument getUnifiedRecommendAll. This method does not
     * call it and still uses the business layer's getRecommendAll request.
     */
    @Deprecated(
        "not recommend to use",
        replaceWith = ReplaceWith(
            "getUnifiedRecommendAll(relationId, source, size, withAdded, devId, callback)"
        )
    )
    override fun getRecommendAll(
        relationId: Long,
        callback: IResultCallback<List<RecommendScene>>?
    ) {
        recommendBusiness.getRecommendAll(
            relationId,
            object : Business.ResultListener<ArrayList<RecommendScene>> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<RecommendScene>?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: ArrayList<RecommendScene>?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }

    /**
     * Forwards relationId, deviceId and size to the list-typed getRecommendsByDevice overload. The
     * resulting ArrayList, or null, goes straight to the caller.
     */
    override fun getRecommendsByDevice(
        relationId: Long,
        deviceId: String,
        size: Int,
        callback: IResultCallback<List<RecommendScene>>?
    ) {
        recommendBusiness.getRecommendsByDevice(
            relationId,
            deviceId,
            size,
            object : Business.ResultListener<ArrayList<RecommendScene>> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<RecommendScene>?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: ArrayList<RecommendScene>?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }

    /**
     * Unlike getRecommendsByDevice, this variant receives the body as raw JSON text and builds an
     * AIGCRecommendScene from it. deviceIds is one String, and size, os, from and recommendSource
     * may each be null.
     */
    override fun getRecommendsByDevices(
        relationId: Long,
        deviceIds: String,
        size: Int?,
        os: String?,
        from: String?,
        recommendSource: String?,
        callback: IResultCallback<AIGCRecommendScene>?
    ) {
        // Calls the seven-argument getRecommendsByDevice overload, whose listener is typed String,
        // not the list-typed one used by getRecommendsByDevice above.
        recommendBusiness.getRecommendsByDevice(
            relationId, deviceIds, size, os,
            from, recommendSource, object : Business.ResultListener<String> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: String?,
                    apiName: String?
                ) {
                    // A null body skips parsing and reports success with null rather than an empty
                    // scene.
                    callback?.onSuccess(
                        bizResult?.run {
                            // The anonymous TypeReference subclass keeps the full generic type at
                            // runtime, so fastjson builds lists of RecommendSceneData instead of
                            // generic JSON objects. LinkedHashMap keeps keys in JSON order, so a
                            // body with keys a then b iterates a then b. No handler surrounds the
                            // parse, so a malformed body throws out of onSuccess instead of
                            // reaching onError.
                            val map: LinkedHashMap<String, List<AIGCRecommendScene.RecommendSceneData>> =
                                JSON.parseObject(
                                    bizResult,
                                    object :
                                        TypeReference<LinkedHashMap<String, List<AIGCRecommendScene.RecommendSceneData>>>() {

                                    }
                                )
                            // The parsed map becomes the single AIGCRecommendScene delivered to
                            // the caller.
                            AIGCRecommendScene(map)
                        }
                    )
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: String?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            })
    }

    /**
     * Five-argument form of the unified query, sharing the business method with the overload at
     * the end of this object. The listener is passed by name because recommendSource sits before
     * it positionally and is skipped here.
     */
    override fun getUnifiedRecommendAll(
        relationId: Long,
        source: String,
        size: Int,
        withAdded: Boolean,
        devId: String?,
        callback: IResultCallback<List<RecommendScene>>?
    ) {
        // recommendSource is left at its default value
        recommendBusiness.getUnifiedRecommendAll(
            relationId,
            source,
            size,
            withAdded,
            devId,
            listener = object : Business.ResultListener<ArrayList<RecommendScene>> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<RecommendScene>?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: ArrayList<RecommendScene>?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }

    /**
     * Applies action to the recommended scene sceneId, optionally sending sceneData. Unlike the
     * dislike and batch-add methods, a null Boolean is passed to the caller unchanged.
     */
    override fun handleRecommend(
        relationId: Long,
        sceneId: String,
        action: String,
        sceneData: NormalScene?,
        callback: IResultCallback<Boolean>?
    ) {
        recommendBusiness.handleRecommend(
            relationId,
            sceneId,
            action,
            sceneData,
            object : Business.ResultListener<Boolean> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: Boolean?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: Boolean?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }

    /**
     * Nothing is released here, so recommendBusiness stays available for later calls on this
     * singleton.
     */
    override fun onDestroy() {}

    /**
     * Fetches the full RecommendScene for sceneId. A null result on success is passed through as
     * null.
     */
    override fun requestRecommendDetail(
        relationId: Long,
        sceneId: String,
        callback: IResultCallback<RecommendScene>?
    ) {
        recommendBusiness.requestRecommendDetail(
            relationId,
            sceneId,
            object : Business.ResultListener<RecommendScene> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: RecommendScene?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: RecommendScene?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }

    /**
     * Uses the same raw-JSON handling as getRecommendsByDevices, but the values parse as
     * DeviceRecommendScene.RecommendSceneData and the map is wrapped in DeviceRecommendScene. from
     * may be null.
     */
    override fun requestRecommendSceneWithDevList(
        relationId: Long,
        devIds: String,
        from: String?,
        callback: IResultCallback<DeviceRecommendScene>?
    ) {
        recommendBusiness.requestRecommendSceneWithDevList(
            relationId, devIds, from,
            object : Business.ResultListener<String> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: String?,
                    apiName: String?
                ) {
                    callback?.onSuccess(
                        bizResult?.run {
                            // The TypeReference subclass again preserves the generic types for
                            // fastjson, and LinkedHashMap keeps the JSON key order. A null body
                            // yields a null success, and a parse exception propagates out of
                            // onSuccess rather than through onError.
                            val map: LinkedHashMap<String, List<DeviceRecommendScene.RecommendSceneData>> =
                                JSON.parseObject(
                                    bizResult,
                                    object :
                                        TypeReference<LinkedHashMap<String, List<DeviceRecommendScene.RecommendSceneData>>>() {

                                    }
                                )

                            DeviceRecommendScene(map)
                        }
                    )
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: String?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }

            })
    }

    /**
     * Takes source as an Int and receives RecommendPlainScene items already typed, so no JSON
     * handling happens in this object.
     */
    override fun requestRecommendSceneWithDeviceIds(
        relationId: Long,
        devIds: String,
        source: Int,
        callback: IResultCallback<ArrayList<RecommendPlainScene>>
    ) {
        recommendBusiness.requestRecommendSceneWithDeviceIds(relationId, devIds, source,
            object : Business.ResultListener<ArrayList<RecommendPlainScene>> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<RecommendPlainScene>?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: ArrayList<RecommendPlainScene>?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }

            })
    }

    /**
     * Asks the business layer's requireRecommendMatch for relationId. This listener declares a
     * non-null Boolean on success, so the caller receives the value without any null default.
     */
    override fun requireRecommendMatch(relationId: Long, callback: IResultCallback<Boolean>?) {
        recommendBusiness.requireRecommendMatch(relationId,
            object : Business.ResultListener<Boolean> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: Boolean,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: Boolean?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }

            })
    }

    /**
     * Same shape as requireRecommendMatch, but through the business layer's
     * requireRecommendMatchTwo request.
     */
    override fun requireRecommendMatchTwo(relationId: Long, callback: IResultCallback<Boolean>?) {
        recommendBusiness.requireRecommendMatchTwo(relationId,
            object : Business.ResultListener<Boolean> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: Boolean,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: Boolean?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }

            })
    }

    /**
     * Withdraws recommendation recommendId, which is a Long here, unlike the String id taken by
     * dislikeRecommend. Success carries a non-null Boolean, as in requireRecommendMatch.
     */
    override fun unlikeRecommend(
        relationId: Long,
        recommendId: Long,
        callback: IResultCallback<Boolean>?
    ) {
        recommendBusiness.unlikeRecommend(
            relationId, recommendId,
            object : Business.ResultListener<Boolean> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: Boolean,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: Boolean?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            })
    }

    /**
     * Full form of the unified query with an explicit recommendSource. All six values and the
     * listener are passed positionally, so their order must match the business method's parameter
     * order.
     */
    override fun getUnifiedRecommendAll(
        relationId: Long,
        source: String,
        size: Int,
        withAdded: Boolean,
        devId: String?,
        recommendSource: String,
        callback: IResultCallback<List<RecommendScene>>?
    ) {
        recommendBusiness.getUnifiedRecommendAll(
            relationId,
            source,
            size,
            withAdded,
            devId,
            recommendSource,
            object : Business.ResultListener<ArrayList<RecommendScene>> {
                override fun onSuccess(
                    bizResponse: BusinessResponse?,
                    bizResult: ArrayList<RecommendScene>?,
                    apiName: String?
                ) {
                    callback?.onSuccess(bizResult)
                }

                override fun onFailure(
                    errBizResponse: BusinessResponse?,
                    errBizResult: ArrayList<RecommendScene>?,
                    errApiName: String?
                ) {
                    callback?.onError(errBizResponse?.errorCode, errBizResponse?.errorMsg)
                }
            }
        )
    }
}
