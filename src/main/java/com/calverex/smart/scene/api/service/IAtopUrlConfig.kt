/*
 * Holds one pair of strings per scene request, each named after the operation it serves, such as
 * saveScene, getSceneDetail or executeScene. Every member is a var, so an implementation must let
 * callers replace any pair at runtime. This interface does not fix the meaning of either string in
 * a pair.
 */
package com.calverex.smart.scene.api.service

interface IAtopUrlConfig {
    /**
     * Many names here match methods on IBaseService and IActionService by name, for example
     * getSimpleSceneAll, saveScene, getMobileInfo and getSMSLeftTimes.
     */
    var getSceneAllMemberCache: Pair<String, String>
    var getHomeSceneAllByType: Pair<String, String>
    /**
     * Kotlin references to this member get a deprecation warning at the default level, but
     * implementations must still provide it.
     */
    @Deprecated("The business is offline and services are no longer provided.")
    var getCollectAll: Pair<String, String>
    var addRecomScene: Pair<String, String>
    var bacthAddRecomScene: Pair<String, String>
    var dislikeRecomScene: Pair<String, String>
    var getRecomDiscoverList: Pair<String, String>
    var getRecomDiscoverAllList: Pair<String, String>
    var getConditionDeviceDpAll: Pair<String, String>
    /**
     * The WithStruct variant is a separate entry, so it can be set independently of
     * getConditionDeviceDpAll.
     */
    var getConditionDeviceDpAllWithStruct: Pair<String, String>
    var getLockOrFaceDeviceAll: Pair<String, String>
    var getFaceMemberAll: Pair<String, String>
    var getConditionAll: Pair<String, String>
    var getProductUrl: Pair<String, String>
    var getStandardInfo: Pair<String, String>
    var getOemProductUrl: Pair<String, String>
    var getStatusConditionDeviceDpAll: Pair<String, String>
    var getConditionDeviceAll: Pair<String, String>
    var getSceneRuleDetail: Pair<String, String>
    var getSceneStyle: Pair<String, String>
    var getDeviceLogAll: Pair<String, String>
    var getExecuteLogAll: Pair<String, String>
    var getExecuteLogDetail: Pair<String, String>
    var getSceneLogInfoAll: Pair<String, String>
    var getSceneSecuritySwitch: Pair<String, String>
    /**
     * The four mobile and SMS entries pair up with the IActionService calls of the same names.
     */
    var getMobileInfo: Pair<String, String>
    var getMobileLeftTimes: Pair<String, String>
    var getSMSInfo: Pair<String, String>
    var getSMSLeftTimes: Pair<String, String>
    var getAddServiceAll: Pair<String, String>
    var getActionDeviceAll: Pair<String, String>
    var getActionDeviceDpAll: Pair<String, String>
    var getActionFunctionAll: Pair<String, String>
    var getActionGroupDeviceDpAll: Pair<String, String>
    var getExtendActions: Pair<String, String>
    var getExtendConditions: Pair<String, String>
    var reportPermissionAndLatLon: Pair<String, String>
    var getLocalByCoordinate: Pair<String, String>
    var getLocalCityAll: Pair<String, String>
    var getLocalByCityId: Pair<String, String>
    var getHomeRecommend: Pair<String, String>
    var getRecommendAll: Pair<String, String>
    var getUnifiedRecommendAll: Pair<String, String>
    var getRecommendsByDevice: Pair<String, String>
    var getDeviceSceneRecommend: Pair<String, String>
    var getGuideBannerAll: Pair<String, String>
    var getSimpleSceneAll: Pair<String, String>
    var saveScene: Pair<String, String>
    /**
     * deleteScene keeps its own pair even though IBaseService.deleteScene is deprecated at ERROR
     * level. deleteSceneWithHomeId, which that deprecation names as the replacement, has its own
     * entry further down.
     */
    var deleteScene: Pair<String, String>
    var deleteBatchSceneData: Pair<String, String>
    var sortSceneList: Pair<String, String>
    var queryNewlyGeneratedSceneLog: Pair<String, String>
    var modifyScene: Pair<String, String>
    var disableAutomation: Pair<String, String>
    var enableAutomation: Pair<String, String>
    var getCountLimit: Pair<String, String>
    var getAIGCRecommendsByDevice: Pair<String, String>
    var requestRecommendDetail: Pair<String, String>
    var handleRecommend: Pair<String, String>
    var requireRecommendMatch: Pair<String, String>
    var unlikeRecommend: Pair<String, String>
    var requestRecommendSceneWithDeviceIds: Pair<String, String>
    var sortRoomRules: Pair<String, String>
    var deleteSceneWithHomeId: Pair<String, String>
    var executeScene: Pair<String, String>
    /**
     * requireRecommendMatchTwo is a separate entry from requireRecommendMatch, so each can be set
     * on its own.
     */
    var requireRecommendMatchTwo: Pair<String, String>
    var getSceneDeviceList: Pair<String, String>
    var getSceneDetail: Pair<String, String>
    var batchModifySceneRooms: Pair<String, String>
    var removeRoomRules: Pair<String, String>
    /**
     * This matches the IBaseService method of the same name, which adds an Int time argument to
     * enableAutomation.
     */
    var enableAutomationWithTime: Pair<String, String>
}
