/*
 * Keeps one shared table that pairs each scene request with the API name to call (first) and the
 * version string to send with it (second), implementing IAtopUrlConfig. Every entry is a var, so
 * any caller holding the object can swap an entry at runtime, and every later read anywhere in the
 * process sees that change. Some entries use the same API name and differ only in version, and
 * some are fully identical yet stay separate properties. Changing one of them leaves the others as
 * they were.
 */
package com.calverex.smart.scene.lib.service

import com.calverex.smart.scene.api.service.IAtopUrlConfig

/**
 * As a Kotlin object, the table is built once, when it is first accessed, and that single instance
 * is shared by every reader.
 */
object SceneAtopUrlConfig : IAtopUrlConfig {

    /**
     * This entry and the next start with the same pair, but each can be reassigned on its own.
     */
    override var getActionDeviceDpAll = Pair("thing.m.linkage.function.list", "3.0")
    override var getActionGroupDeviceDpAll = Pair("thing.m.linkage.function.list", "3.0")
    override var executeScene = Pair("thing.m.linkage.rule.trigger", "1.0")
    /**
     * The home-scoped delete and the plain delete use the same name and version, so any difference
     * between the two calls has to come from the parameters sent with them.
     */
    override var deleteSceneWithHomeId = Pair("thing.m.linkage.rule.remove", "1.0")
    override var deleteScene = Pair("thing.m.linkage.rule.remove", "1.0")
    override var deleteBatchSceneData = Pair("thing.m.linkage.rule.removeBatch", "1.0")
    override var getSimpleSceneAll = Pair("m.scene.rule.simple.query", "1.0")
    override var getSceneDetail = Pair("thing.m.linkage.rule.detail.find", "3.0")
    /**
     * Save and modify point to one endpoint with the same version, so the payload alone separates
     * creating a rule from updating it.
     */
    override var saveScene = Pair("thing.m.linkage.rule.save", "5.0")
    override var modifyScene = Pair("thing.m.linkage.rule.save", "5.0")
    override var getConditionDeviceDpAll = Pair("thing.m.linkage.condition.source", "4.0")
    override var getConditionDeviceAll = Pair("thing.m.linkage.dev.list", "2.0")
    override var getActionDeviceAll = Pair("thing.m.linkage.dev.group.list", "3.0")
    override var getLockOrFaceDeviceAll = Pair("thing.m.linkage.cond.dev.list", "1.0")
    /**
     * The three weather city lookups share a name prefix and differ only in the last segment:
     * position, list or id.
     */
    override var getLocalByCoordinate = Pair("thing.p.weather.city.info.position", "1.0")
    override var getLocalCityAll = Pair("thing.p.weather.city.info.list", "1.0")
    override var getLocalByCityId = Pair("thing.p.weather.city.info.id", "1.0")
    override var reportPermissionAndLatLon = Pair("thing.m.linkage.pass.position.report", "1.0")
    override var getConditionAll = Pair("thing.m.linkage.condition.all", "3.0")
    override var sortSceneList = Pair("thing.m.linkage.rule.sort", "1.0")
    /**
     * Enable and disable are separate API names, and the timed enable reuses the enable name at
     * version 2.0 instead of having a name of its own.
     */
    override var enableAutomation = Pair("thing.m.linkage.rule.enable", "1.0")
    override var disableAutomation = Pair("thing.m.linkage.rule.disable", "1.0")
    override var enableAutomationWithTime = Pair("thing.m.linkage.rule.enable", "2.0")
    override var getStandardInfo = Pair("thing.m.device.scene.group.alloc", "1.0")
    override var getSceneStyle = Pair("thing.m.linkage.res.cover.list", "2.0")
    /**
     * Three recommendation lists hit one API name at versions 3.0, 4.0 and 5.0, so the version
     * string alone picks the response variant.
     */
    override var getRecommendAll = Pair("thing.m.linkage.recom.rule.list", "3.0")
    override var getUnifiedRecommendAll = Pair("thing.m.linkage.recom.rule.list", "5.0")
    override var getRecommendsByDevice = Pair("thing.m.linkage.recom.rule.list", "4.0")
    override var getAIGCRecommendsByDevice = Pair("m.scene.recommend.ai.dev.list", "1.0")
    override var requestRecommendSceneWithDeviceIds = Pair("thing.m.linkage.recommend.dev.list", "1.0")
    override var requestRecommendDetail = Pair("thing.m.linkage.recommend.detail", "1.0")
    override var handleRecommend = Pair("thing.m.linkage.recom.rule.handle", "2.0")
    override var getHomeRecommend = Pair("thing.m.linkage.top.recommend.rule.list", "1.0")
    override var unlikeRecommend = Pair("thing.m.linkage.top.recommend.rule.remove", "1.0")
    override var getSceneAllMemberCache = Pair("thing.m.linkage.auth.child.rule", "1.0")
    /**
     * The two match entries differ only in version, 1.0 against 2.0, so changing the name in one
     * does not carry over to the other.
     */
    override var requireRecommendMatch = Pair("thing.m.linkage.recom.library.match", "1.0")
    override var requireRecommendMatchTwo = Pair("thing.m.linkage.recom.library.match", "2.0")
    override var getExecuteLogAll = Pair("thing.m.linkage.log.info.query", "1.0")
    override var getDeviceLogAll = Pair("thing.m.linkage.log.info.dev.query", "1.0")
    override var getExecuteLogDetail = Pair("thing.m.linkage.log.detail.query", "1.0")
    override var getMobileLeftTimes = Pair("thing.m.mobile.voice.times.count", "1.0")
    override var getSMSLeftTimes = Pair("thing.m.notification.subscribe.info", "1.0")
    override var getAddServiceAll = Pair("thing.m.app.third.party.info", "4.0")
    override var getMobileInfo = Pair("thing.m.linkage.voice.config.user.query", "1.0")
    override var getSMSInfo = Pair("thing.m.notification.subscribe.linkage.usage", "1.0")
    override var getFaceMemberAll = Pair("thing.m.ai.face.person.group.get", "1.0")
    override var getCollectAll = Pair("thing.m.linkage.recom.query.collection", "1.0")
    override var getProductUrl = Pair("thing.mall.public.app.site.access", "1.0")
    override var getOemProductUrl = Pair("thing.seller.commodity.url.get", "1.0")
    override var getCountLimit = Pair("thing.m.linkage.rule.query.count", "1.0")
    override var getGuideBannerAll = Pair("thing.m.common.lead.tip", "1.0")
    override var removeRoomRules = Pair("thing.m.linkage.room.rule.remove", "1.0")
    override var sortRoomRules = Pair("thing.m.linkage.room.rule.sort", "1.0")
    override var getHomeSceneAllByType = Pair("m.scene.homepage.rule.list", "1.0")
    override var getSceneSecuritySwitch = Pair("m.scene.get.security.switch", "1.0")
    override var getStatusConditionDeviceDpAll = Pair("m.scene.status.cond.source", "1.0")
    /**
     * Versions are plain strings, so "2.1" is sent as written and nothing here compares it
     * numerically with other versions.
     */
    override var getSceneLogInfoAll = Pair("m.scene.log.info.query", "2.1")
    override var getSceneDeviceList = Pair("m.scene.device.list", "1.0")
    override var batchModifySceneRooms = Pair("m.scene.multi.rule.room.save", "1.0")
    override var dislikeRecomScene = Pair("m.scene.recommend.dislike", "1.0")
    override var addRecomScene = Pair("m.scene.recommend.ai.add", "1.0")
    /**
     * The property name must match the interface member letter for letter, or this override will
     * not compile.
     */
    override var bacthAddRecomScene = Pair("m.scene.recommend.ai.add.batch", "1.0")
    override var getRecomDiscoverList = Pair("m.scene.recommend.discover.list", "1.0")
    override var getRecomDiscoverAllList = Pair("m.scene.recommend.discover.all.list", "1.0")
    override var getSceneRuleDetail = Pair("m.scene.rule.detail", "2.0")
    override var getDeviceSceneRecommend = Pair("m.scene.recommend.dev.list", "1.0")
    override var queryNewlyGeneratedSceneLog = Pair("m.scene.log.has", "1.0")
    override var getConditionDeviceDpAllWithStruct = Pair("m.scene.condition.source", "1.0")
    override var getExtendConditions = Pair("m.scene.condition.extend.config.get", "2.0")
    override var getExtendActions = Pair("m.scene.action.extend.config.get", "1.0")
    /**
     * The type is written out only here, and Kotlin infers the same Pair<String, String> for every
     * other entry.
     */
    override var getActionFunctionAll: Pair<String, String> = Pair("m.scene.function.list", "1.0")
}
