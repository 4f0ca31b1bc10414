/*
 * Builds one ApiParams per cloud call and passes it to the Business base class's request helpers,
 * usually naming the class the answer is to be read as, or using asyncRequestBoolean for yes/no
 * answers. Requests built in this class go through params, which sets the session flag, sets the
 * gid only when a relation id is given, and leaves out every null post field, so an optional
 * argument passed as null is absent from the body. The log queries share their time window and
 * paging fields through logParams. getCategoryId2DeviceGroups blocks its caller; the other calls
 * hand their answer, if any, to the listener they are given.
 */
package com.calverex.smart.scene.lib.service

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.calverex.smart.android.base.ApiParams
import com.calverex.smart.android.network.Business
import com.calverex.smart.scene.lib.constant.API_SCENE_LINK_LIGHT_SCENE
import com.calverex.smart.scene.model.NormalScene
import com.calverex.smart.scene.model.RecommendScene
import com.calverex.smart.scene.model.FusionPageNormalScenes
import com.calverex.smart.scene.model.action.LinkLightScene
import com.calverex.smart.scene.model.action.SMSServiceInfo
import com.calverex.smart.scene.model.action.ServiceInfo
import com.calverex.smart.scene.model.action.ServiceLeftTime
import com.calverex.smart.scene.model.action.VoiceServiceInfo
import com.calverex.smart.scene.model.condition.ConditionItemDetail
import com.calverex.smart.scene.model.condition.ConditionItemList
import com.calverex.smart.scene.model.condition.LocationCity
import com.calverex.smart.scene.model.device.ActionDeviceDataPointList
import com.calverex.smart.scene.model.device.ActionDeviceGroupId
import com.calverex.smart.scene.model.device.FaceDeviceMember
import com.calverex.smart.scene.model.device.StandardSceneInfo
import com.calverex.smart.scene.model.edit.SceneStyle
import com.calverex.smart.scene.model.ext.BannerList
import com.calverex.smart.scene.model.ext.CountLimit
import com.calverex.smart.scene.model.ext.ExtendItem
import com.calverex.smart.scene.model.ext.ProductUrl
import com.calverex.smart.scene.model.ext.PublicProductUrl
import com.calverex.smart.scene.model.log.ExecuteLogDetail
import com.calverex.smart.scene.model.log.ExecuteLogList
import com.calverex.smart.scene.model.recommend.AIGCRecommendSceneAddResult
import com.calverex.smart.scene.model.recommend.RecommendPlainScene
import com.calverex.smart.scene.model.recommend.RecommendSceneV2
import com.calverex.smart.scene.model.recommend.SectionRecommendSceneV2

/**
 * The scene services' cloud calls. Each request takes its API name and version from
 * SceneAtopUrlConfig when it is made, so a pair changed there changes the next request; the home
 * (relation) id goes as the request's gid. The by-type scene list is a REST call through
 * SceneFusionBusiness.
 */
class SceneBusiness : Business() {

    /**
     * Created together with this SceneBusiness and used only by getHomeSceneListByType.
     */
    private val fusionBusiness = SceneFusionBusiness()

    private fun params(api: Pair<String, String>, relationId: Long? = null, vararg data: Pair<String, Any?>): ApiParams {
        // api is read as (name, version): first becomes the API name and second the version of the
        // ApiParams.
        val params = ApiParams(api.first, api.second)
        // Set on each request params builds, whatever the API.
        params.setSessionRequire(true)
        // With null, as in per-rule calls such as deleteScene, the request has no gid at all.
        relationId?.let { params.setGid(it) }
        for ((key, value) in data) {
            // Null values are skipped, not sent as null: getSceneDetailV1 with ruleGenre null
            // posts only ruleId and homeModel.
            if (value != null) params.putPostData(key, value)
        }
        return params
    }

    // Scenes

    fun getHomeSceneListByType(relationId: Long, sceneType: Int, page: Int?, pageSize: Int?, listener: ResultListener<FusionPageNormalScenes>) {
        // The one request here not built by params, so page and pageSize reach SceneFusionBusiness
        // as given, nulls included.
        fusionBusiness.getHomeSceneListByType(relationId, sceneType, page, pageSize, listener)
    }

    fun getSimpleSceneAll(relationId: Long, listener: ResultListener<ArrayList<NormalScene>>) {
        asyncArrayList(params(SceneAtopUrlConfig.getSimpleSceneAll, relationId), NormalScene::class.java, listener)
    }

    fun getSceneALlMemberCache(relationId: Long, listener: ResultListener<ArrayList<NormalScene>>) {
        // Same shape as getSimpleSceneAll; only the SceneAtopUrlConfig entry read for the API pair
        // differs.
        asyncArrayList(params(SceneAtopUrlConfig.getSceneAllMemberCache, relationId), NormalScene::class.java, listener)
    }

    fun getSceneDetail(relationId: Long, sceneId: String, listener: ResultListener<NormalScene>) {
        // The scene id goes under ruleId, as in most per-rule calls below; modifyScene posts it as
        // id instead.
        asyncRequest(params(SceneAtopUrlConfig.getSceneDetail, relationId, "ruleId" to sceneId), NormalScene::class.java, listener)
    }

    fun getSceneDetailV1(relationId: Long, sceneId: String, ruleGenre: Int?, homeModel: Boolean, listener: ResultListener<NormalScene>) {
        // homeModel is a non-null Boolean and so is always sent; ruleGenre is left out when null.
        val params = params(SceneAtopUrlConfig.getSceneRuleDetail, relationId,
            "ruleId" to sceneId, "ruleGenre" to ruleGenre, "homeModel" to homeModel)
        asyncRequest(params, NormalScene::class.java, listener)
    }

    fun getCountLimit(relationId: Long, listener: ResultListener<CountLimit>) {
        asyncRequest(params(SceneAtopUrlConfig.getCountLimit, relationId), CountLimit::class.java, listener)
    }

    fun saveScene(relationId: Long, sceneData: NormalScene, listener: ResultListener<NormalScene>) {
        // The whole scene travels as one JSON string in ruleExpr, written by JSON.toJSONString,
        // rather than as separate post fields.
        asyncRequest(params(SceneAtopUrlConfig.saveScene, relationId, "ruleExpr" to JSON.toJSONString(sceneData)),
            NormalScene::class.java, listener)
    }

    fun modifyScene(sceneId: String, sceneData: NormalScene, needCleanGidSid: Boolean?, listener: ResultListener<NormalScene>) {
        // No relation id, so no gid; needCleanGidSid null leaves the key out, while false sends it
        // explicitly.
        val params = params(SceneAtopUrlConfig.modifyScene, null, "id" to sceneId,
            "ruleExpr" to JSON.toJSONString(sceneData), "needCleanGidSid" to needCleanGidSid)
        asyncRequest(params, NormalScene::class.java, listener)
    }

    fun deleteScene(sceneId: String, listener: ResultListener<Boolean>) {
        // Carries no gid; deleteSceneWithHomeId sends the same ruleId with the home's gid.
        asyncRequestBoolean(params(SceneAtopUrlConfig.deleteScene, null, "ruleId" to sceneId), listener)
    }

    fun deleteSceneWithHomeId(relationId: Long, sceneId: String, listener: ResultListener<Boolean>) {
        asyncRequestBoolean(params(SceneAtopUrlConfig.deleteSceneWithHomeId, relationId, "ruleId" to sceneId), listener)
    }

    fun deleteBatchSceneData(relationId: Long, sceneIds: String, listener: ResultListener<Boolean>) {
        // sceneIds is one string posted as is; any joining of several ids happens before this
        // call.
        asyncRequestBoolean(params(SceneAtopUrlConfig.deleteBatchSceneData, relationId, "ruleIds" to sceneIds), listener)
    }

    fun enableAutomation(sceneId: String, listener: ResultListener<Boolean>) {
        asyncRequestBoolean(params(SceneAtopUrlConfig.enableAutomation, null, "ruleId" to sceneId), listener)
    }

    fun enableAutomationWithTime(sceneId: String, time: Int, listener: ResultListener<Boolean>) {
        // time is posted as the Int given, with no unit conversion here.
        asyncRequestBoolean(params(SceneAtopUrlConfig.enableAutomationWithTime, null, "ruleId" to sceneId, "time" to time), listener)
    }

    fun disableAutomation(sceneId: String, listener: ResultListener<Boolean>) {
        asyncRequestBoolean(params(SceneAtopUrlConfig.disableAutomation, null, "ruleId" to sceneId), listener)
    }

    fun sortSceneList(relationId: Long, sceneIds: List<String>, listener: ResultListener<Boolean>) {
        // The order goes as the List itself, unlike the room calls below that take ruleIds already
        // joined into one string.
        asyncRequestBoolean(params(SceneAtopUrlConfig.sortSceneList, relationId, "sortedRuleIds" to sceneIds), listener)
    }

    fun batchModifySceneRooms(relationId: Long, ruleIds: String, roomIds: String, listener: ResultListener<Boolean>) {
        asyncRequestBoolean(params(SceneAtopUrlConfig.batchModifySceneRooms, relationId, "ruleIds" to ruleIds, "roomIds" to roomIds), listener)
    }

    fun executeScene(sceneId: String, listener: ResultListener<Boolean>) {
        // Carries only ruleId, with no gid, and answers yes or no through asyncRequestBoolean.
        asyncRequestBoolean(params(SceneAtopUrlConfig.executeScene, null, "ruleId" to sceneId), listener)
    }

    fun getStandardInfo(meshIds: List<String>, listener: ResultListener<ArrayList<StandardSceneInfo>>) {
        // The mesh ids are posted under the key gwIds.
        asyncArrayList(params(SceneAtopUrlConfig.getStandardInfo, null, "gwIds" to meshIds), StandardSceneInfo::class.java, listener)
    }

    // Devices

    fun getConditionDeviceAll(relationId: Long, sourceType: String? = null, listener: ResultListener<ArrayList<String>>) {
        // params gets null, so the home id travels only as the post field gid, not as the
        // request's gid; getActionDeviceAll does the same.
        asyncArrayList(params(SceneAtopUrlConfig.getConditionDeviceAll, null, "gid" to relationId, "sourceType" to sourceType),
            String::class.java, listener)
    }

    fun getConditionDeviceDpAll(deviceId: String, listener: ResultListener<ArrayList<ConditionItemDetail>>) {
        asyncArrayList(params(SceneAtopUrlConfig.getConditionDeviceDpAll, null, "devId" to deviceId), ConditionItemDetail::class.java, listener)
    }

    fun getConditionDeviceDpAllWithStruct(relationId: Long, deviceId: String, listener: ResultListener<ArrayList<ConditionItemDetail>>) {
        // Same devId as getConditionDeviceDpAll, but this one also sets the gid from relationId
        // and uses its own API pair.
        asyncArrayList(params(SceneAtopUrlConfig.getConditionDeviceDpAllWithStruct, relationId, "devId" to deviceId),
            ConditionItemDetail::class.java, listener)
    }

    fun getStatusConditionDeviceDpAll(relationId: String, deviceId: String, listener: ResultListener<ArrayList<ConditionItemDetail>>) {
        // The relation id arrives as text: "123" becomes gid 123, while text that is not a whole
        // number, such as "abc", gives null and the request goes without a gid.
        asyncArrayList(params(SceneAtopUrlConfig.getStatusConditionDeviceDpAll, relationId.toLongOrNull(), "devId" to deviceId),
            ConditionItemDetail::class.java, listener)
    }

    fun getLockOrFaceDeviceAll(relationId: Long, type: Int, listener: ResultListener<ArrayList<String>>) {
        asyncArrayList(params(SceneAtopUrlConfig.getLockOrFaceDeviceAll, relationId, "type" to type), String::class.java, listener)
    }

    fun getFaceMemberAll(relationId: Long, listener: ResultListener<ArrayList<FaceDeviceMember>>) {
        // Only the gid from relationId accompanies the API pair.
        asyncArrayList(params(SceneAtopUrlConfig.getFaceMemberAll, relationId), FaceDeviceMember::class.java, listener)
    }

    fun getActionDeviceAll(relationId: Long, listener: ResultListener<ActionDeviceGroupId>) {
        // Reads one ActionDeviceGroupId object rather than a list, with the home id as the post
        // field gid.
        asyncRequest(params(SceneAtopUrlConfig.getActionDeviceAll, null, "gid" to relationId), ActionDeviceGroupId::class.java, listener)
    }

    fun getActionDeviceDpAll(deviceId: String, listener: ResultListener<ArrayList<ActionDeviceDataPointList>>) {
        asyncArrayList(params(SceneAtopUrlConfig.getActionDeviceDpAll, null, "devId" to deviceId), ActionDeviceDataPointList::class.java, listener)
    }

    fun getActionGroupDeviceDpAll(groupDeviceId: String, listener: ResultListener<ArrayList<ActionDeviceDataPointList>>) {
        // The group id is a string here and is posted under groupId.
        asyncArrayList(params(SceneAtopUrlConfig.getActionGroupDeviceDpAll, null, "groupId" to groupDeviceId),
            ActionDeviceDataPointList::class.java, listener)
    }

    fun getActionFunctionAll(relationId: Long, devId: String?, groupId: String?, listener: ResultListener<ArrayList<ActionDeviceDataPointList>>) {
        // devId and groupId are each optional; whichever is null is left out of the body.
        asyncArrayList(params(SceneAtopUrlConfig.getActionFunctionAll, relationId, "devId" to devId, "groupId" to groupId),
            ActionDeviceDataPointList::class.java, listener)
    }

    /**
     * Asks on the calling thread which devices belong to each category: category id to device ids
     * (empty when the cloud can't answer).
     */
    fun getCategoryId2DeviceGroups(): Map<String, Set<String>> {
        // No relation id and no data, so only the API pair and session flag go out; syncRequest
        // keeps the calling thread waiting for the answer.
        val result = syncRequest(params(SceneAtopUrlConfig.getSceneDeviceList), JSONObject::class.java)
        val groups = mutableMapOf<String, Set<String>>()
        // Each value is read as a collection of any elements and turned into strings: ["a", "a",
        // 7] becomes {"a", "7"}, and a value that is not a collection keeps its category with an
        // empty set.
        result.getBizResult()?.forEach { (category, ids) ->
            groups[category] = (ids as? Collection<*>)?.map { it.toString() }?.toSet() ?: emptySet()
        }
        return groups
    }

    // Conditions

    fun getConditionAll(relationId: Long, showFahrenheit: Boolean, windSpeedUnit: String?, listener: ResultListener<ConditionItemList>) {
        // showFahrenheit is always sent; windSpeedUnit only when non-null.
        asyncRequest(params(SceneAtopUrlConfig.getConditionAll, relationId,
            "showFahrenheit" to showFahrenheit, "windSpeedUnit" to windSpeedUnit), ConditionItemList::class.java, listener)
    }

    fun getExtendConditions(relationId: Long, listener: ResultListener<ArrayList<ExtendItem>?>) {
        // Passes a null appVersion, which params then leaves out, so this overload sends the body
        // the three-argument one sends when given null.
        getExtendConditions(relationId, null, listener)
    }

    fun getExtendConditions(relationId: Long, appVersion: String?, listener: ResultListener<ArrayList<ExtendItem>?>) {
        asyncArrayList(params(SceneAtopUrlConfig.getExtendConditions, relationId, "appVersion" to appVersion), ExtendItem::class.java, listener)
    }

    fun getLocalByCityId(cityId: Long, listener: ResultListener<LocationCity>) {
        asyncRequest(params(SceneAtopUrlConfig.getLocalByCityId, null, "cityId" to cityId), LocationCity::class.java, listener)
    }

    fun getLocalByCoordinate(lon: String, lat: String, listener: ResultListener<LocationCity?>) {
        // Longitude and latitude are posted as the strings given, with no parsing or range check
        // here.
        asyncRequest(params(SceneAtopUrlConfig.getLocalByCoordinate, null, "lon" to lon, "lat" to lat), LocationCity::class.java, listener)
    }

    fun getLocalCityAll(countryCode: String, listener: ResultListener<ArrayList<LocationCity>?>) {
        // countryCode is the only post field, and there is no gid.
        asyncArrayList(params(SceneAtopUrlConfig.getLocalCityAll, null, "countryCode" to countryCode), LocationCity::class.java, listener)
    }

    fun reportPermissionAndLatlon(hasPositionPermission: Boolean, lon: String?, lat: String?) {
        // No listener, so nothing reports the outcome; with lon and lat null only
        // hasPositionPermission is posted.
        asyncRequest(params(SceneAtopUrlConfig.reportPermissionAndLatLon, null,
            "hasPositionPermission" to hasPositionPermission, "lon" to lon, "lat" to lat))
    }

    // Actions

    fun getExtendActions(relationId: Long, listener: ResultListener<ArrayList<ExtendItem>>) {
        // Same shape as getExtendConditions without an appVersion, under the actions' API pair.
        asyncArrayList(params(SceneAtopUrlConfig.getExtendActions, relationId), ExtendItem::class.java, listener)
    }

    fun getAddServiceAll(listener: ResultListener<ArrayList<ServiceInfo>>) {
        asyncArrayList(params(SceneAtopUrlConfig.getAddServiceAll), ServiceInfo::class.java, listener)
    }

    fun getLinkShowLightScene(relationId: Long, listener: ResultListener<ArrayList<LinkLightScene>>) {
        // Takes its API pair from the companion constant, not from SceneAtopUrlConfig, so changing
        // that table does not reach this request.
        asyncArrayList(params(API_LINK_LIGHT_SCENE, relationId), LinkLightScene::class.java, listener)
    }

    fun getMobileInfo(sceneId: String, listener: ResultListener<VoiceServiceInfo>) {
        asyncRequest(params(SceneAtopUrlConfig.getMobileInfo, null, "ruleId" to sceneId), VoiceServiceInfo::class.java, listener)
    }

    fun getMobileLeftTimes(listener: ResultListener<ServiceLeftTime>) {
        // Only the API pair and session flag are sent; getSMSLeftTimes has the same shape.
        asyncRequest(params(SceneAtopUrlConfig.getMobileLeftTimes), ServiceLeftTime::class.java, listener)
    }

    fun getSMSInfo(sceneId: String, listener: ResultListener<SMSServiceInfo>) {
        asyncRequest(params(SceneAtopUrlConfig.getSMSInfo, null, "ruleId" to sceneId), SMSServiceInfo::class.java, listener)
    }

    fun getSMSLeftTimes(listener: ResultListener<ServiceLeftTime>) {
        asyncRequest(params(SceneAtopUrlConfig.getSMSLeftTimes), ServiceLeftTime::class.java, listener)
    }

    fun getSceneActionSupportSecurity(listener: ResultListener<Boolean>) {
        // The security switch comes back as a Boolean through asyncRequestBoolean.
        asyncRequestBoolean(params(SceneAtopUrlConfig.getSceneSecuritySwitch), listener)
    }

    // Extras

    fun getGuideBannerAll(listener: ResultListener<BannerList>) {
        asyncRequest(params(SceneAtopUrlConfig.getGuideBannerAll), BannerList::class.java, listener)
    }

    fun getSceneStyle(listener: ResultListener<SceneStyle>) {
        asyncRequest(params(SceneAtopUrlConfig.getSceneStyle), SceneStyle::class.java, listener)
    }

    fun removeRoomRules(relationId: Long, roomId: String, ruleIds: String, listener: ResultListener<Boolean>) {
        // roomId and ruleIds go as the strings given; sortRoomRule posts the same two keys under
        // another API pair.
        asyncRequestBoolean(params(SceneAtopUrlConfig.removeRoomRules, relationId, "roomId" to roomId, "ruleIds" to ruleIds), listener)
    }

    fun sortRoomRule(relationId: Long, roomId: String, ruleIds: String, listener: ResultListener<Boolean>) {
        asyncRequestBoolean(params(SceneAtopUrlConfig.sortRoomRules, relationId, "roomId" to roomId, "ruleIds" to ruleIds), listener)
    }

    // Logs

    fun getExecuteLogAll(relationId: Long, startTime: Long, endTime: Long, size: Int, lastId: String?, lastRecordTime: Long?,
                         listener: ResultListener<ExecuteLogList>) {
        // The time window and paging fields come from logParams, shared with the two calls below.
        asyncRequest(logParams(SceneAtopUrlConfig.getExecuteLogAll, relationId, startTime, endTime, size, lastId, lastRecordTime),
            ExecuteLogList::class.java, listener)
    }

    fun getDeviceLogAll(relationId: Long, deviceId: String, startTime: Long, endTime: Long, size: Int, lastId: String?,
                        lastRecordTime: Long?, listener: ResultListener<ExecuteLogList>) {
        val params = logParams(SceneAtopUrlConfig.getDeviceLogAll, relationId, startTime, endTime, size, lastId, lastRecordTime)
        // devId is added after logParams has set the shared fields, so it goes in the same body
        // beside them.
        params.putPostData("devId", deviceId)
        asyncRequest(params, ExecuteLogList::class.java, listener)
    }

    fun getSceneLogInfoAll(relationId: Long, startTime: Long, endTime: Long, size: Int, lastId: String?, lastRecordTime: Long?,
                           logType: String?, listener: ResultListener<ExecuteLogList>) {
        val params = logParams(SceneAtopUrlConfig.getSceneLogInfoAll, relationId, startTime, endTime, size, lastId, lastRecordTime)
        // Guarded like the null skipping in params: a null logType is left out.
        logType?.let { params.putPostData("logType", it) }
        asyncRequest(params, ExecuteLogList::class.java, listener)
    }

    fun getExecuteLogDetail(relationId: Long, eventId: String?, startTime: Long, endTime: Long, returnType: Long,
                            listener: ResultListener<ArrayList<ExecuteLogDetail>>) {
        // eventId is left out when null; startTime, endTime and returnType are always sent.
        asyncArrayList(params(SceneAtopUrlConfig.getExecuteLogDetail, relationId, "eventId" to eventId, "startTime" to startTime,
            "endTime" to endTime, "returnType" to returnType), ExecuteLogDetail::class.java, listener)
    }

    fun queryNewlyGeneratedSceneLog(relationId: Long, listener: ResultListener<Boolean>) {
        // Answers yes or no for the home, with no time window.
        asyncRequestBoolean(params(SceneAtopUrlConfig.queryNewlyGeneratedSceneLog, relationId), listener)
    }

    /**
     * startTime, endTime and size are always sent; lastId and lastRecordTime are each left out
     * when null, so a call with both null carries only the time window and size.
     */
    private fun logParams(api: Pair<String, String>, relationId: Long, startTime: Long, endTime: Long, size: Int,
                          lastId: String?, lastRecordTime: Long?): ApiParams {
        return params(api, relationId, "startTime" to startTime, "endTime" to endTime, "size" to size,
            "lastId" to lastId, "lastRecordTime" to lastRecordTime)
    }

    // Recommendations

    fun getRecommendAll(relationId: Long, listener: ResultListener<ArrayList<RecommendScene>>) {
        asyncArrayList(params(SceneAtopUrlConfig.getRecommendAll, relationId), RecommendScene::class.java, listener)
    }

    fun getCollectAll(relationId: Long, listener: ResultListener<ArrayList<RecommendScene>>) {
        asyncArrayList(params(SceneAtopUrlConfig.getCollectAll, relationId), RecommendScene::class.java, listener)
    }

    fun getHomeRecommend(relationId: Long, listener: ResultListener<ArrayList<RecommendScene>>) {
        asyncArrayList(params(SceneAtopUrlConfig.getHomeRecommend, relationId), RecommendScene::class.java, listener)
    }

    fun getUnifiedRecommendAll(relationId: Long, source: String, size: Int, withAdded: Boolean, devId: String?,
                               recommendSource: String? = null, listener: ResultListener<ArrayList<RecommendScene>>) {
        // source, size and withAdded are always sent; devId and recommendSource are left out when
        // null, and recommendSource defaults to null.
        asyncArrayList(params(SceneAtopUrlConfig.getUnifiedRecommendAll, relationId, "source" to source, "size" to size,
            "withAdded" to withAdded, "devId" to devId, "recommendSource" to recommendSource), RecommendScene::class.java, listener)
    }

    fun getRecommendsByDevice(relationId: Long, deviceId: String, size: Int, listener: ResultListener<ArrayList<RecommendScene>>) {
        // Overloaded by argument types: this one posts a single devId and reads a RecommendScene
        // list, while the next posts devIds and returns text.
        asyncArrayList(params(SceneAtopUrlConfig.getRecommendsByDevice, relationId, "devId" to deviceId, "size" to size),
            RecommendScene::class.java, listener)
    }

    /**
     * The AIGC recommendations for some devices, answered as JSON text for the caller to parse.
     */
    fun getRecommendsByDevice(relationId: Long, deviceIds: String, size: Int?, os: String?, from: String?,
                              recommendSource: String?, listener: ResultListener<String>) {
        // Every optional field is dropped when null, so with all of them null only devIds goes
        // out.
        asyncRequest(params(SceneAtopUrlConfig.getAIGCRecommendsByDevice, relationId, "devIds" to deviceIds, "size" to size,
            "os" to os, "from" to from, "recommendSource" to recommendSource), String::class.java, listener)
    }

    fun requestRecommendSceneWithDevList(relationId: Long, devIds: String, from: String?, listener: ResultListener<String>) {
        // The answer is asked for as raw text (String), as in the AIGC overload above.
        asyncRequest(params(SceneAtopUrlConfig.getDeviceSceneRecommend, relationId, "devIds" to devIds, "from" to from),
            String::class.java, listener)
    }

    fun requestRecommendSceneWithDeviceIds(relationId: Long, devIds: String, source: Int,
                                           listener: ResultListener<ArrayList<RecommendPlainScene>>) {
        // source is an Int here, unlike the String source of getUnifiedRecommendAll.
        asyncArrayList(params(SceneAtopUrlConfig.requestRecommendSceneWithDeviceIds, relationId, "devIds" to devIds,
            "source" to source), RecommendPlainScene::class.java, listener)
    }

    fun requestRecommendDetail(relationId: Long, sceneId: String, listener: ResultListener<RecommendScene>) {
        // The id is posted as recommendId, not ruleId.
        asyncRequest(params(SceneAtopUrlConfig.requestRecommendDetail, relationId, "recommendId" to sceneId),
            RecommendScene::class.java, listener)
    }

    fun handleRecommend(relationId: Long, sceneId: String, action: String, sceneData: NormalScene?, listener: ResultListener<Boolean>) {
        // ruleExpr is the scene as JSON text when a scene is given and is left out for null, so
        // action and recomRuleId alone can be sent.
        asyncRequestBoolean(params(SceneAtopUrlConfig.handleRecommend, relationId, "recomRuleId" to sceneId, "action" to action,
            "ruleExpr" to sceneData?.let { JSON.toJSONString(it) }), listener)
    }

    fun unlikeRecommend(relationId: Long, recommendId: Long, listener: ResultListener<Boolean>) {
        // recommendId is a Long here; dislikeRecommendScene posts the same key as a String
        // together with recommendSource.
        asyncRequestBoolean(params(SceneAtopUrlConfig.unlikeRecommend, relationId, "recommendId" to recommendId), listener)
    }

    fun dislikeRecommendScene(relationId: Long, recommendId: String, recommendSource: String, listener: ResultListener<Boolean>) {
        // Both fields are non-null Strings and so are always sent.
        asyncRequestBoolean(params(SceneAtopUrlConfig.dislikeRecomScene, relationId, "recommendId" to recommendId,
            "recommendSource" to recommendSource), listener)
    }

    fun requireRecommendMatch(relationId: Long, listener: ResultListener<Boolean>) {
        // No post data beyond the API pair and gid; requireRecommendMatchTwo differs only in its
        // API pair.
        asyncRequestBoolean(params(SceneAtopUrlConfig.requireRecommendMatch, relationId), listener)
    }

    fun requireRecommendMatchTwo(relationId: Long, listener: ResultListener<Boolean>) {
        asyncRequestBoolean(params(SceneAtopUrlConfig.requireRecommendMatchTwo, relationId), listener)
    }

    fun addAIGCRecommendScene(relationId: Long, devId: String, templateId: String, listener: ResultListener<AIGCRecommendSceneAddResult>) {
        // Adds one template and reads the result as AIGCRecommendSceneAddResult; the batch call
        // below takes templateIds as one string and answers only yes or no.
        asyncRequest(params(SceneAtopUrlConfig.addRecomScene, relationId, "devId" to devId, "templateId" to templateId),
            AIGCRecommendSceneAddResult::class.java, listener)
    }

    fun batchAddAIGCRecommendScene(relationId: Long, devId: String, templateIds: String, listener: ResultListener<Boolean>) {
        // The API pair is read from the SceneAtopUrlConfig entry bacthAddRecomScene.
        asyncRequestBoolean(params(SceneAtopUrlConfig.bacthAddRecomScene, relationId, "devId" to devId, "templateIds" to templateIds),
            listener)
    }

    fun getRecomDiscoverList(ruleGenre: Int?, quantity: Int?, listener: ResultListener<ArrayList<RecommendSceneV2>>) {
        // No gid; ruleGenre and quantity are each left out when null, as in
        // getRecomDiscoverAllList.
        asyncArrayList(params(SceneAtopUrlConfig.getRecomDiscoverList, null, "ruleGenre" to ruleGenre, "quantity" to quantity),
            RecommendSceneV2::class.java, listener)
    }

    fun getRecomDiscoverAllList(ruleGenre: Int?, quantity: Int?, listener: ResultListener<ArrayList<SectionRecommendSceneV2>>) {
        // Same fields as getRecomDiscoverList, but reads SectionRecommendSceneV2 items.
        asyncArrayList(params(SceneAtopUrlConfig.getRecomDiscoverAllList, null, "ruleGenre" to ruleGenre, "quantity" to quantity),
            SectionRecommendSceneV2::class.java, listener)
    }

    fun getProductUrl(relationId: Long, productId: String, site: String, listener: ResultListener<PublicProductUrl>) {
        // productId and site go as given; getOemProductUrl sends the same fields under its own API
        // pair and reads ProductUrl.
        asyncRequest(params(SceneAtopUrlConfig.getProductUrl, relationId, "productId" to productId, "site" to site),
            PublicProductUrl::class.java, listener)
    }

    fun getOemProductUrl(relationId: Long, productId: String, site: String, listener: ResultListener<ProductUrl>) {
        asyncRequest(params(SceneAtopUrlConfig.getOemProductUrl, relationId, "productId" to productId, "site" to site),
            ProductUrl::class.java, listener)
    }

    /**
     * Private, so the link-light API pair is visible only inside this class.
     */
    private companion object {
        /** The link-light scenes' API, which the editable table does not hold. */
        val API_LINK_LIGHT_SCENE = Pair(API_SCENE_LINK_LIGHT_SCENE, "1.0")
    }
}
