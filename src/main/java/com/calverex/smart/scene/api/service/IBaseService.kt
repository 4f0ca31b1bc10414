/*
 * Reads, creates, edits, orders and deletes scenes, mostly scoped by a relationId. Each outcome is
 * delivered through a nullable IResultCallback, so implementations must accept a null callback.
 */
package com.calverex.smart.scene.api.service

import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.model.FusionPageNormalScenes
import com.calverex.smart.scene.model.NormalScene
import com.calverex.smart.scene.model.ext.CountLimit

interface IBaseService {
    /**
     * page and pageSize are nullable, and the interface leaves what null means to the
     * implementation.
     */
    fun getHomeSimpleScenesByType(relationId: Long, sceneType: Int, page: Int?, pageSize: Int?, callback: IResultCallback<FusionPageNormalScenes>?)
    fun getSimpleSceneAll(relationId: Long, callback: IResultCallback<List<NormalScene>>?)
    @Deprecated("The current method to take offline",replaceWith = ReplaceWith("no method replace this"))
    fun getSceneALlMemberCache(relationId: Long, callback: IResultCallback<List<NormalScene>>?)
    fun getSceneDetail(relationId: Long, sceneId: String, callback: IResultCallback<NormalScene>?)
    /**
     * The defaults ruleGenre = null and homeModel = false belong to the interface, so overrides
     * cannot redeclare them, and Java callers must pass every argument.
     */
    fun getSceneDetailV1(relationId: Long, sceneId: String, ruleGenre: Int? = null, homeModel: Boolean = false, callback: IResultCallback<NormalScene>?)
    fun getCountLimit(relationId: Long, callback: IResultCallback<CountLimit>?)
    fun enableAutomation(sceneId: String, callback: IResultCallback<Boolean>?)
    fun enableAutomationWithTime(sceneId: String, time: Int, callback: IResultCallback<Boolean>?)
    @Deprecated(message = "Deprecated due to permissions vulnerability", replaceWith = ReplaceWith("deleteSceneWithHomeId(relationId, sceneId, callback)"), level = DeprecationLevel.ERROR)
    fun deleteScene(sceneId: String, callback: IResultCallback<Boolean>?)
    fun deleteSceneWithHomeId(relationId: Long, sceneId: String, callback: IResultCallback<Boolean>?)
    /**
     * Unlike the other methods, sceneIds is nullable here.
     */
    fun deleteBatchSceneData(relationId: Long, sceneIds: List<String>?, listener: IResultCallback<Boolean>?)
    fun disableAutomation(sceneId: String, callback: IResultCallback<Boolean>?)
    fun sortSceneList(relationId: Long, sceneIds: List<String>, callback: IResultCallback<Boolean>?)
    fun saveScene(relationId: Long, sceneData: NormalScene, callback: IResultCallback<NormalScene>?)
    /**
     * The overload below omits needCleanGidSid; how the two overloads relate is left to
     * implementations.
     */
    fun modifyScene(needCleanGidSid: Boolean?, sceneId: String, sceneData: NormalScene, callback: IResultCallback<NormalScene>?)
    fun modifyScene(sceneId: String, sceneData: NormalScene, callback: IResultCallback<NormalScene>?)
    /**
     * Unlike sortSceneList, which takes a List, the rule and room ids arrive here as single
     * Strings whose format this interface does not fix.
     */
    fun modifyRoomBatchSceneData(relationId: Long, ruleIds: String, roomIds: String, callback: IResultCallback<Boolean>?)

    fun onDestroy()
}
