/*
 * Adapts scene operations (delete, enable or disable automations, fetch, save, modify, sort) from
 * the IBaseService interface onto one shared SceneBusiness instance. Each method wraps the
 * caller's IResultCallback in a Business.ResultListener. On failure it passes the response's
 * errorCode and errorMsg and drops the error string. On success it forwards the payload. The
 * methods that fetch scenes also rewrite each scene's outOfWork in place before the callback runs,
 * when the server reports the normal state, using clientCorrectionSceneStatus to check device
 * online state and deletion marks. No call depends on another having run first.
 */
package com.calverex.smart.scene.lib.service.base

import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.api.service.IBaseService
import com.calverex.smart.scene.lib.service.SceneBusiness
import com.calverex.smart.scene.lib.util.DeviceUtil
import com.calverex.smart.scene.model.FusionPageNormalScenes
import com.calverex.smart.scene.model.NormalScene
import com.calverex.smart.scene.model.constant.SceneStatusType
import com.calverex.smart.scene.model.constant.SceneType
import com.calverex.smart.scene.model.ext.CountLimit

/**
 * As a Kotlin object this is one process-wide instance, so every caller shares the same
 * baseBusiness and nothing is recreated per screen.
 */
object BaseService : IBaseService {

    /**
     * Created once, when BaseService is first accessed. It is never reassigned, and onDestroy does
     * not release it, so every request in the app goes through this one instance.
     */
    private val baseBusiness = SceneBusiness()

    /**
     * 客户端判断场景状态
     */
    private fun clientCorrectionSceneStatus(normalScene: NormalScene): SceneStatusType {
        //设备离线
        var isOffline = false
        //设备被删除
        var hasDelete = false
        // Walks the actions in order and stops at the first problem: an action whose device
        // DeviceUtil returns and reports offline, or an action with isDevDelMark set. A null
        // entityId is looked up as an empty string. If the lookup returns null, that action can
        // only be flagged by its deletion mark.
        normalScene.actions?.apply {
            for (action in this) {
                // The online check comes before the deletion check, so an action that is both
                // offline and marked deleted sets isOffline, not hasDelete. The outcome is the
                // same either way, because both flags map to SCENE_STATE_HAS_OFFLINE.
                val device = DeviceUtil.getDevice(action.entityId ?: "")
                if (device != null && !device.getIsOnline()) {
                    isOffline = true
                    break
                }
                if (action.isDevDelMark) {
                    hasDelete = true
                    break
                }
            }
        }
        // Conditions are checked only for automation scenes, and only when the actions found
        // nothing. For any other scene type, or after an action problem, the conditions are never
        // read.
        normalScene.conditions?.apply {
            if (normalScene.sceneType() == SceneType.SCENE_TYPE_AUTOMATION) {
                if (!isOffline && !hasDelete) {
                    for (condition in this) {
                        val device = DeviceUtil.getDevice(condition.entityId ?: "")
                        if (device != null && !device.getIsOnline()) {
                            // Returns at once for an offline condition device. A deleted condition
                            // instead sets hasDelete and breaks, reaching the same result through
                            // the check below.
                            return SceneStatusType.SCENE_STATE_HAS_OFFLINE
                        }
                        if (condition.isDevDelMark) {
                            hasDelete = true
                            break
                        }
                    }
                }
            }
        }

        // Offline and deleted devices both map to SCENE_STATE_HAS_OFFLINE; there is no separate
        // deleted state. Otherwise the server's outOfWork is mapped with getByValue, falling back
        // to SCENE_STATE_NORMAL if no value matches. Callers only invoke this when outOfWork
        // already equals the normal type, so in practice the result is normal or HAS_OFFLINE.
        if (isOffline || hasDelete) {
            return SceneStatusType.SCENE_STATE_HAS_OFFLINE
        }
        //默认返回sceneStatus
        return SceneStatusType.getByValue(normalScene.outOfWork) ?: SceneStatusType.SCENE_STATE_NORMAL

    }

    /**
     * 批量删除当前家庭下的场景
     *
     * @param relationId 家庭ID
     * @param sceneIds 场景列表
     * @param listener 删除后的回调
     */
    override fun deleteBatchSceneData(
        relationId: Long,
        sceneIds: List<String>?,
        listener: IResultCallback<Boolean>?
    ) {
        // Builds a comma-separated id string from the list's toString. For example, listOf("a1",
        // "b2") gives "[a1, b2]", then "a1,b2". Brackets and spaces are stripped everywhere,
        // including inside an id. A null list becomes the text "null".
        baseBusiness.deleteBatchSceneData(
            relationId,
            sceneIds.toString().replace("[", "").replace("]", "").replace(" ", ""),
            object : Business.ResultListener<Boolean> {
                override fun onFailure(
                    business: BusinessResponse?,
                    json: Boolean?,
                    error: String?
                ) {
                    // Only the BusinessResponse is read. If it is null, onError receives null for
                    // both code and message, and the json and error arguments are ignored.
                    listener?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(business: BusinessResponse?, json: Boolean?, error: String?) {
                    // The Boolean is forwarded as received, including null, with no check that it
                    // is true.
                    listener?.onSuccess(json)
                }
            })
    }

    /**
     * @see BaseService.deleteSceneWithHomeId
     * 删除场景
     *
     * @param sceneId 场景id
     * @param callback 删除后回调
     */
    @Deprecated(
        message = "Deprecated due to permissions vulnerability",
        replaceWith = ReplaceWith("deleteSceneWithHomeId(relationId, sceneId, callback)"),
        level = DeprecationLevel.ERROR
    )
    /**
     * DeprecationLevel.ERROR makes Kotlin call sites fail to compile. The body still sends only
     * sceneId, unlike deleteSceneWithHomeId, which also passes relationId.
     */
    override fun deleteScene(sceneId: String, callback: IResultCallback<Boolean>?) {
        baseBusiness.deleteScene(sceneId, object : Business.ResultListener<Boolean> {
            override fun onFailure(business: BusinessResponse?, json: Boolean?, error: String?) {
                callback?.onError(business?.errorCode, business?.errorMsg)
            }

            override fun onSuccess(business: BusinessResponse?, json: Boolean, error: String?) {
                callback?.onSuccess(json)
            }

        })
    }

    /**
     * 删除场景
     *
     * @param relationId 家庭id
     * @param sceneId 场景id
     * @param callback 删除后回调
     */
    override fun deleteSceneWithHomeId(
        relationId: Long, sceneId: String, callback: IResultCallback<Boolean>?
    ) {
        // Same adaptation as deleteScene, but relationId is sent along with sceneId, so the
        // request is tied to a specific home.
        baseBusiness.deleteSceneWithHomeId(
            relationId, sceneId, object : Business.ResultListener<Boolean> {
                override fun onFailure(business: BusinessResponse?, json: Boolean?, error: String?) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(business: BusinessResponse?, json: Boolean, error: String?) {
                    callback?.onSuccess(json)
                }

            })
    }

    /**
     * 禁用自动化
     * @param sceneId 场景id
     * @param callback 禁用后回调
     */
    override fun disableAutomation(sceneId: String, callback: IResultCallback<Boolean>?) {
        // Forwards sceneId unchanged. Success passes on the server's Boolean, and any failure
        // arrives through onError with the response's code and message.
        baseBusiness.disableAutomation(sceneId, object : Business.ResultListener<Boolean> {
            override fun onFailure(business: BusinessResponse?, json: Boolean?, error: String?) {
                callback?.onError(business?.errorCode, business?.errorMsg)
            }

            override fun onSuccess(business: BusinessResponse?, json: Boolean, error: String?) {
                callback?.onSuccess(json)
            }

        })
    }

    /**
     * 开启自动化
     * @param sceneId 场景id
     * @param callback 开启后回调
     */
    override fun enableAutomation(sceneId: String, callback: IResultCallback<Boolean>?) {
        // Mirror of disableAutomation on a separate SceneBusiness call. No local state tracks
        // whether an automation is enabled.
        baseBusiness.enableAutomation(sceneId, object : Business.ResultListener<Boolean> {
            override fun onFailure(business: BusinessResponse?, json: Boolean?, error: String?) {
                callback?.onError(business?.errorCode, business?.errorMsg)
            }

            override fun onSuccess(business: BusinessResponse?, json: Boolean, error: String?) {
                callback?.onSuccess(json)
            }

        })
    }

    /**
     * 指定时间开启自动化
     * @param sceneId 场景id
     * @param time 延迟的时间
     * @param callback 开启后回调
     */
    override fun enableAutomationWithTime(
        sceneId: String,
        time: Int,
        callback: IResultCallback<Boolean>?
    ) {
        // time is passed through without validation, so zero or negative values reach
        // SceneBusiness exactly as given.
        baseBusiness.enableAutomationWithTime(
            sceneId,
            time,
            object : Business.ResultListener<Boolean> {

                override fun onFailure(business: BusinessResponse?, json: Boolean?, error: String?) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(business: BusinessResponse?, json: Boolean, error: String?) {
                    callback?.onSuccess(json)
                }

            })
    }

    /**
     * Forwards the home's limit query. On success the CountLimit may be null and is handed to the
     * callback unchanged.
     */
    override fun getCountLimit(relationId: Long, callback: IResultCallback<CountLimit>?) {
        baseBusiness.getCountLimit(relationId, object : Business.ResultListener<CountLimit> {

            override fun onFailure(business: BusinessResponse?, json: CountLimit?, error: String?) {
                callback?.onError(business?.errorCode, business?.errorMsg)
            }

            override fun onSuccess(business: BusinessResponse?, json: CountLimit?, error: String?) {
                callback?.onSuccess(json)
            }

        })
    }

    /**
     * 家庭维度按类型获取场景列表
     * @param relationId 家庭ID
     */
    override fun getHomeSimpleScenesByType(
        relationId: Long,
        sceneType: Int,
        page: Int?, pageSize: Int?,
        callback: IResultCallback<FusionPageNormalScenes>?
    ) {
        // Calls getHomeSceneListByType. page and pageSize may be null and are passed through as
        // is, leaving any defaulting to SceneBusiness.
        baseBusiness.getHomeSceneListByType(
            relationId,
            sceneType,
            page,
            pageSize,
            object : Business.ResultListener<FusionPageNormalScenes> {
                override fun onFailure(
                    business: BusinessResponse?,
                    json: FusionPageNormalScenes?,
                    error: String?
                ) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(
                    business: BusinessResponse?,
                    json: FusionPageNormalScenes?,
                    error: String?
                ) {
                    // Mutates the scene objects in place before the callback sees them. If json or
                    // datas is null, nothing is corrected and json is forwarded unchanged.
                    json?.datas?.apply {
                        for (normalScenePage in this) {
                            //服务端没有下时,客户端判断
                            if (normalScenePage.outOfWork == SceneStatusType.SCENE_STATE_NORMAL.type) {
                                // Only scenes the server marked normal are re-evaluated; any other
                                // outOfWork value is kept. For example, a normal scene with one
                                // action whose device is offline ends up with
                                // SCENE_STATE_HAS_OFFLINE's type.
                                normalScenePage.outOfWork = clientCorrectionSceneStatus(normalScenePage).type
                            }
                        }
                    }
                    callback?.onSuccess(json)
                }
            })
    }

    /**
     * 家庭维度获取全部场景
     * @param relationId 家庭ID
     */
    @Deprecated(
        message = "The current method to take offline",
        replaceWith = ReplaceWith("no method replace this")
    )
    /**
     * Deprecated at the default warning level, so it still compiles. Unlike getSimpleSceneAll, it
     * applies no client-side status correction to the returned list.
     */
    override fun getSceneALlMemberCache(relationId: Long, callback: IResultCallback<List<NormalScene>>?) {

        baseBusiness.getSceneALlMemberCache(
            relationId,
            object : Business.ResultListener<ArrayList<NormalScene>> {
                override fun onFailure(
                    business: BusinessResponse?,
                    json: ArrayList<NormalScene>?,
                    error: String?
                ) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(
                    business: BusinessResponse?,
                    json: ArrayList<NormalScene>?,
                    error: String?
                ) {
                    callback?.onSuccess(json)
                }
            })
    }

    /**
     * 获取场景详情
     *
     * @param relationId 家庭id
     * @param sceneId 场景id
     * @param callback 场景详情结果回调
     */
    override fun getSceneDetail(
        relationId: Long,
        sceneId: String,
        callback: IResultCallback<NormalScene>?
    ) {
        // Fetches one scene by home and id. The success path below corrects its status before
        // delivery.
        baseBusiness.getSceneDetail(
            relationId,
            sceneId,
            object : Business.ResultListener<NormalScene> {
                override fun onFailure(
                    business: BusinessResponse?,
                    json: NormalScene?,
                    error: String?
                ) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(
                    business: BusinessResponse?,
                    json: NormalScene?,
                    error: String?
                ) {
                    // Applies the same single-scene correction as getSceneDetailV1. A null result
                    // skips the correction and is forwarded as null.
                    json?.apply {

                        //服务端没有下时,客户端判断
                        if (this.outOfWork == SceneStatusType.SCENE_STATE_NORMAL.type) {
                            this.outOfWork = clientCorrectionSceneStatus(this).type
                        }
                    }
                    callback?.onSuccess(json)
                }
            })
    }

    override fun getSceneDetailV1(
        relationId: Long,
        sceneId: String,
        ruleGenre: Int?,
        homeModel: Boolean,
        callback: IResultCallback<NormalScene>?
    ) {
        // Differs from getSceneDetail only in passing ruleGenre, which may be null, and homeModel
        // to SceneBusiness. Post-processing is identical.
        baseBusiness.getSceneDetailV1(
            relationId,
            sceneId,
            ruleGenre,
            homeModel,
            object : Business.ResultListener<NormalScene> {

                override fun onFailure(
                    business: BusinessResponse?,
                    json: NormalScene?,
                    error: String?
                ) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(
                    business: BusinessResponse?,
                    json: NormalScene?,
                    error: String?
                ) {
                    // Status is rewritten only when the server sent the normal type, so a status
                    // the server already set is never overridden.
                    json?.apply {

                        //服务端没有下时,客户端判断
                        if (this.outOfWork == SceneStatusType.SCENE_STATE_NORMAL.type) {
                            this.outOfWork = clientCorrectionSceneStatus(this).type
                        }
                    }
                    callback?.onSuccess(json)
                }
            })
    }

    /**
     * 获取当前家庭下全量的场景（+自动化）的精简数据
     *
     * @param relationId 家庭id
     * @param callback 精简场景列表结果回调
     */
    override fun getSimpleSceneAll(
        relationId: Long,
        callback: IResultCallback<List<NormalScene>>?
    ) {
        // Fetches the full list of simplified scenes for the home. Each entry then goes through
        // the same status correction as the paged fetch.
        baseBusiness.getSimpleSceneAll(
            relationId,
            object : Business.ResultListener<ArrayList<NormalScene>> {
                override fun onFailure(
                    business: BusinessResponse?,
                    json: ArrayList<NormalScene>?,
                    error: String?
                ) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(
                    business: BusinessResponse?,
                    json: ArrayList<NormalScene>?,
                    error: String?
                ) {
                    // Every scene in the list is corrected in place, one DeviceUtil lookup per
                    // action and automation condition. A null list is forwarded without
                    // processing.
                    json?.apply {
                        for (normalScene in this) {
                            //服务端没有下时,客户端判断
                            if (normalScene.outOfWork == SceneStatusType.SCENE_STATE_NORMAL.type) {
                                normalScene.outOfWork =
                                    clientCorrectionSceneStatus(normalScene).type
                            }
                        }
                    }
                    callback?.onSuccess(json)
                }
            })
    }

    /**
     * Delegates to batchModifySceneRooms. Unlike deleteBatchSceneData, the ruleIds and roomIds
     * strings are passed exactly as the caller formatted them.
     */
    override fun modifyRoomBatchSceneData(
        relationId: Long,
        ruleIds: String,
        roomIds: String,
        callback: IResultCallback<Boolean>?
    ) {
        baseBusiness.batchModifySceneRooms(
            relationId,
            ruleIds,
            roomIds,
            object : Business.ResultListener<Boolean> {
                override fun onFailure(
                    business: BusinessResponse?,
                    json: Boolean?,
                    error: String?
                ) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(
                    business: BusinessResponse?,
                    json: Boolean?,
                    error: String?
                ) {
                    callback?.onSuccess(json)
                }
            })
    }

    override fun modifyScene(
        sceneId: String,
        sceneData: NormalScene,
        callback: IResultCallback<NormalScene>?
    ) {
        // Passes false as the third argument. The other modifyScene overload passes the caller's
        // needCleanGidSid instead, which may be null.
        baseBusiness.modifyScene(
            sceneId,
            sceneData,
            false,
            object : Business.ResultListener<NormalScene> {

                override fun onFailure(
                    business: BusinessResponse?,
                    json: NormalScene?,
                    error: String?
                ) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(
                    business: BusinessResponse?,
                    json: NormalScene?,
                    error: String?
                ) {
                    callback?.onSuccess(json)
                }

            })
    }

    /**
     * Does nothing: baseBusiness is kept, and requests already sent still deliver to their
     * callbacks.
     */
    override fun onDestroy() {
    }

    /**
     * 保存场景
     *
     * @param relationId 家庭ID
     * @param sceneData 场景的详细数据
     * @param callback 保存场景后的回调
     */
    override fun saveScene(
        relationId: Long,
        sceneData: NormalScene,
        callback: IResultCallback<NormalScene>?
    ) {
        // The saved NormalScene from the server is forwarded without status correction, unlike the
        // fetch methods.
        baseBusiness.saveScene(
            relationId,
            sceneData,
            object : Business.ResultListener<NormalScene> {

                override fun onFailure(
                    business: BusinessResponse?,
                    json: NormalScene?,
                    error: String?
                ) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(
                    business: BusinessResponse?,
                    json: NormalScene?,
                    error: String?
                ) {
                    callback?.onSuccess(json)
                }
            })
    }

    /**
     * 批量排序场景及自动化
     * @param relationId 家庭ID
     * @param sceneIds 场景id集合
     * @param callback 排序后的回调
     */
    override fun sortSceneList(
        relationId: Long,
        sceneIds: List<String>,
        callback: IResultCallback<Boolean>?
    ) {
        // The id list goes to SceneBusiness as a List, unlike deleteBatchSceneData, which flattens
        // its list into a string first.
        baseBusiness.sortSceneList(
            relationId,
            sceneIds,
            object : Business.ResultListener<Boolean> {

                override fun onFailure(
                    business: BusinessResponse?,
                    json: Boolean?,
                    error: String?
                ) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(
                    business: BusinessResponse?,
                    json: Boolean,
                    error: String?
                ) {
                    callback?.onSuccess(json)
                }
            })
    }

    override fun modifyScene(
        needCleanGidSid: Boolean?,
        sceneId: String,
        sceneData: NormalScene,
        callback: IResultCallback<NormalScene>?
    ) {
        // Same flow as the three-argument overload, except that needCleanGidSid reaches
        // SceneBusiness unchanged, null included.
        baseBusiness.modifyScene(sceneId,
            sceneData,
            needCleanGidSid,
            object : Business.ResultListener<NormalScene> {

                override fun onFailure(
                    business: BusinessResponse?,
                    json: NormalScene?,
                    error: String?
                ) {
                    callback?.onError(business?.errorCode, business?.errorMsg)
                }

                override fun onSuccess(
                    business: BusinessResponse?,
                    json: NormalScene?,
                    error: String?
                ) {
                    // The modified scene is returned as received, with no client-side status
                    // correction.
                    callback?.onSuccess(json)
                }

            })
    }


}
