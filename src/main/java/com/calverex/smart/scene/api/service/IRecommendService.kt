package com.calverex.smart.scene.api.service

import com.calverex.smart.scene.api.IResultCallback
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
 * 推荐模块AOP接口
 */
interface IRecommendService {

    /**
     * 请求智能推荐列表
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    @Deprecated(
        "not recommend to use",
        ReplaceWith("getUnifiedRecommendAll(relationId, source, size, withAdded, devId, callback)")
    )
    /**
     * Its ReplaceWith points to the six-argument getUnifiedRecommendAll, which is itself
     * deprecated in favour of the overload that adds recommendSource.
     */
    fun getRecommendAll(
        relationId: Long,
        callback: IResultCallback<List<RecommendScene>>?
    )

    /**
     * 客户推荐列表
     *
     * @param relationId 家庭ID
     * @param callback 请求结果回调
     */
    fun getHomeRecommend(
        relationId: Long,
        callback: IResultCallback<List<RecommendScene>>?
    )

    /**
     * 根据指定设备请求客户推荐场景
     *
     * @param relationId 家庭ID
     * @param deviceId 设备ID
     * @param size 数量
     * @param callback 请求结果回调
     */
    fun getRecommendsByDevice(
        relationId: Long,
        deviceId: String,
        size: Int,
        callback: IResultCallback<List<RecommendScene>>?
    )

    /**
     * 智能推荐列表
     *
     * @param relationId 家庭id
     * @param source      来源
     * @param size        展示数量，默认10
     * @param withAdded   是否包含已添加的推荐，默认false
     * @param devId       devId
     * @param callback    请求结果回调
     */
    @Deprecated(
        "not recommend to use",
        ReplaceWith("getUnifiedRecommendAll(relationId, source, size, withAdded, devId, recommendSource, callback)")
    )
    /**
     * devId and callback have no defaults and come after the defaulted size and withAdded. Callers
     * who skip the defaults must therefore pass them by name. recommendSource has no default in
     * the next overload, so any call that omits it always binds to this deprecated one.
     */
    fun getUnifiedRecommendAll(
        relationId: Long,
        source: String,
        size: Int = 10,
        withAdded: Boolean = false,
        devId: String?,
        callback: IResultCallback<List<RecommendScene>>?
    )

    /**
     * 智能推荐列表扩展
     * @param recommendSource 推荐源
     */
    fun getUnifiedRecommendAll(
        relationId: Long,
        source: String,
        size: Int = 10,
        withAdded: Boolean = false,
        devId: String?,
        recommendSource: String,
        callback: IResultCallback<List<RecommendScene>>?
    )

    /**
     * 推荐场景处理
     *
     * @param relationId 家庭ID
     * @param sceneId    推荐场景ID
     * @param action     操作类型，默认save
     * @param sceneData  场景数据
     * @param callback   请求结果回调
     */
    fun handleRecommend(
        relationId: Long,
        sceneId: String,
        action: String = "save",
        sceneData: NormalScene?,
        callback: IResultCallback<Boolean>?
    )

    /**
     * 不喜欢推荐
     *
     * @param relationId 家庭ID
     * @param recommendId 推荐ID
     * @param recommendSource 推荐源
     * @param callback 请求结果回调
     */
    fun dislikeRecommend(
        relationId: Long,
        recommendId: String,
        recommendSource: String,
        callback: IResultCallback<Boolean>?
    )

    /**
     * 推荐详情
     *
     * @param relationId 家庭ID
     * @param sceneId 推荐场景ID
     * @param callback 请求结果回调
     */
    fun requestRecommendDetail(
        relationId: Long,
        sceneId: String,
        callback: IResultCallback<RecommendScene>?
    )

    /**
     * 获得用户收藏的推荐列表
     *
     * @param relationId 家庭 id
     * @param callback   返回
     */
    @Deprecated("The business is offline and services are no longer provided.")
    fun getCollectAll(
        relationId: Long,
        callback: IResultCallback<List<RecommendScene>>?
    )

    /**
     * 根据设备列表请求推荐场景
     *
     * @param relationId 家庭id
     * @param devIds    设备ID
     * @param from      来源，默认null
     * @param callback  请求结果回调
     */
    fun requestRecommendSceneWithDevList(
        relationId: Long,
        devIds: String,
        from: String? = null,
        callback: IResultCallback<DeviceRecommendScene>?
    )

    /**
     * 根据设备ID请求推荐场景
     *
     * @param relationId 家庭ID
     * @param devIds 设备ID
     * @param source 来源
     * @param callback 请求结果回调
     */
    fun requestRecommendSceneWithDeviceIds(
        relationId: Long,
        devIds: String,
        source: Int,
        callback: IResultCallback<ArrayList<RecommendPlainScene>>
    )


    /**
     * Recommendations real-time match
     *
     * @param relationId  家庭 id
     * @param callback    返回
     */
    @Deprecated("There is no need to call it from 5.10.0 onwards and it is no longer needed.")
    fun requireRecommendMatch(relationId: Long, callback: IResultCallback<Boolean>?)

    /**
     * Deprecated like requireRecommendMatch; the only difference is that the Boolean result here
     * is nullable.
     */
    @Deprecated("There is no need to call it from 5.10.0 onwards and it is no longer needed.")
    fun requireRecommendMatchTwo(relationId: Long, callback: IResultCallback<Boolean>?)

    /**
     * 获取发现关联场景精选列表
     *
     * @param relationId  家庭 id
     * @param callback    返回
     */
    fun getRecomDiscoverList(
        relationId: Long,
        ruleGenre: Int?,
        quantity: Int?,
        callback: IResultCallback<List<RecommendSceneV2>>?
    )

    /**
     * 获取发现关联场景All列表
     *
     * @param relationId  家庭 id
     * @param callback    返回
     */
    fun getRecomDiscoverAllList(
        relationId: Long,
        ruleGenre: Int?,
        quantity: Int?,
        callback: IResultCallback<List<SectionRecommendSceneV2>>?
    )

    /**
     * 批量添加推荐场景
     */
    fun batchAddRecommendScenes(
        relationId: Long,
        devId: String,
        templateIds: String,
        callback: IResultCallback<Boolean>?
    )

    /**
     * 添加推荐场景(AIGC)
     */
    fun addRecommendScene(
        relationId: Long,
        devId: String,
        templateId: String,
        callback: IResultCallback<AIGCRecommendSceneAddResult>?
    )

    /**
     * 获取产品链接
     *
     * @param relationId 家庭ID
     * @param productId 产品ID
     * @param site 站点
     * @param callback 请求结果回调
     */
    fun getProductUrl(
        relationId: Long,
        productId: String,
        site: String,
        callback: IResultCallback<PublicProductUrl>?
    )

    /**
     * Same parameters as getProductUrl, but it returns ProductUrl instead of PublicProductUrl.
     * Both results are nullable.
     */
    fun getOemProductUrl(
        relationId: Long,
        productId: String,
        site: String,
        callback: IResultCallback<ProductUrl>?
    )

    /**
     * 根据多个设备获取推荐场景(AIGC)
     *
     * @param relationId 家庭ID
     * @param deviceIds  设备ID
     * @param os         系统，默认Android
     * @param callback   请求结果回调
     */
    fun getRecommendsByDevices(
        relationId: Long,
        deviceIds: String,
        size: Int? = null,
        os: String? = "Android",
        from: String? = null,
        recommendSource: String? = null,
        callback: IResultCallback<AIGCRecommendScene>?
    )

    /**
     * recommendId is a non-null Long here, while dislikeRecommend takes a nullable String plus a
     * recommendSource. The two calls are not interchangeable.
     */
    fun unlikeRecommend(relationId: Long, recommendId: Long, callback: IResultCallback<Boolean>?)

    /**
     * 资源释放
     */
    fun onDestroy()
}
