package com.calverex.smart.scene.lib.constant

/**
 * /m/scene/homepage/rule/list
 */
const val API_HOMEPAGE_SCENE_ALL = "m.scene.homepage.rule.list"
/**
 * The RESTful path form of API_HOMEPAGE_SCENE_ALL: dots become slashes, with a leading slash.
 */
const val RESTFUL_API_HOMEPAGE_SCENE_ALL = "/m/scene/homepage/rule/list"

/**
 * @desc query Simple scene action list by home
 */
@Deprecated("replace by API_SCENE_SIMPLE_ALL_V1")
const val API_SCENE_SIMPLE_ALL = "thing.m.linkage.rule.simple.query"
/**
 * @desc query Simple scene action list by home
 */
const val API_SCENE_SIMPLE_ALL_V1 = "m.scene.rule.simple.query"

/**
 * These values are API names sent as literal strings. Changing one changes which API is called.
 * Both the "thing.m.linkage" and "m.scene" name families are in use side by side.
 */
const val API_SCENE_EDIT = "thing.m.linkage.rule.save"
const val API_SCENE_EXECUTE = "thing.m.linkage.rule.trigger"
const val API_SCENE_ENABLE_AUTOMATION = "thing.m.linkage.rule.enable"
const val API_SCENE_DISABLE_AUTOMATION = "thing.m.linkage.rule.disable"
const val API_SCENE_DETAIL = "thing.m.linkage.rule.detail.find"
const val API_SCENE_CONDITION_ALL = "thing.m.linkage.condition.all"
const val API_SCENE_CONDITION_DEVICE_ALL = "thing.m.linkage.dev.list"
const val API_SCENE_ACTION_DEVICE_ALL = "thing.m.linkage.dev.group.list"
const val API_SCENE_STANDARD_INFO = "thing.m.device.scene.group.alloc"
/**
 * The status-condition source, separate from API_SCENE_CONDITION_DP_ALL and its fusion variant.
 */
const val API_SCENE_STATUS_CONDITION_DP_ALL = "m.scene.status.cond.source"
const val API_SCENE_EXTEND_CONDITIONS = "m.scene.condition.extend.config.get"
const val API_SCENE_EXTEND_ACTIONS = "m.scene.action.extend.config.get"

/**
 * The user's voice configuration for linkage rules.
 */
const val API_SCENE_VOICE_INFO = "thing.m.linkage.voice.config.user.query"

/**
 * Removes one rule. API_SCENE_DELETE_ALL removes several in one batch call.
 */
const val API_SCENE_DELETE = "thing.m.linkage.rule.remove"
/**
 * Saves the order of the rule list.
 */
const val API_SCENE_SORT_LIST = "thing.m.linkage.rule.sort"
const val API_SCENE_DELETE_ALL = "thing.m.linkage.rule.removeBatch"

/**
 * The legacy condition source. API_SCENE_CONDITION_DP_ALL_FUSION is the "m.scene" counterpart.
 */
const val API_SCENE_CONDITION_DP_ALL = "thing.m.linkage.condition.source"
const val API_SCENE_CONDITION_DP_ALL_FUSION = "m.scene.condition.source"
/**
 * The device function list used to build actions.
 */
const val API_SCENE_ACTION_DEVICE_DP_ALL = "thing.m.linkage.function.list"
/**
 * The legacy log list and detail queries. The "m.scene.log" pair below checks whether logs exist
 * and queries log info.
 */
const val API_SCENE_EXECUTE_LOG_ALL = "thing.m.linkage.log.info.query"
const val API_SCENE_EXECUTE_LOG_DETAIL = "thing.m.linkage.log.detail.query"
const val API_SCENE_LOG_HAS = "m.scene.log.has"
const val API_SCENE_LOG_INFO_ALL = "m.scene.log.info.query"

/**
 * The device list under the "m.scene" naming.
 */
const val API_SCENE_DEVICE_LIST = "m.scene.device.list"
/**Query the notification subscription information*/
const val API_SCENE_SMS_LEFT_TIMES = "thing.m.notification.subscribe.info"

/**Query the voice assistant information*/
const val API_SCENE_VOICE_LEFT_TIMES = "thing.m.mobile.voice.times.count"

/**App settings，Whether the voice assistant has a short message use permission*/
const val API_SCENE_SMS_INFO = "thing.m.notification.subscribe.linkage.usage"

/**Limits on the number of automated rules.*/
const val API_SCENE_COUNT_LIMIT = "thing.m.linkage.rule.query.count"

/** Get Link filter*/
const val API_SCENE_FILTER_ALL = "thing.m.linkage.auth.child.rule"

/**
 * The three weather city lookups: by city id, by coordinate, and the full city list.
 */
const val API_SCENE_LOCAL_BY_CITY = "thing.p.weather.city.info.id"

const val API_SCENE_LOCAL_BY_COORDINATE = "thing.p.weather.city.info.position"

const val API_SCENE_LOCAL_CITY_ALL = "thing.p.weather.city.info.list"

@Deprecated("The business is offline and services are no longer provided.")
const val API_SCENE_COLLECT_ALL =  "thing.m.linkage.recom.query.collection"

/** Get All Switch State*/
const val API_SCENE_SECURITY_SWITCH = "m.scene.get.security.switch"

/**Query the function of a single device*/
const val API_SCENE_FUNCTION_ALL = "m.scene.function.list"


/**
 * @desc query scene rule detail
 */
const val API_SCENE_RULE_DETAIL = "m.scene.rule.detail"

/**
 * The cover resource list.
 */
const val API_SCENE_COVER_ALL = "thing.m.linkage.res.cover.list"

/**
 * Scenarios introductory tips for all information
 */
const val API_SCENE_BANNER_TIP_ALL = "thing.m.common.lead.tip"

/**
 * @desc query shop product detail of scene
 */
const val API_SCENE_PRODUCT_URL = "thing.seller.commodity.url.get"

/**
 * @desc query OEM product url
 */
const val API_SCENE_OEM_PRODUCT_URL = "thing.mall.public.app.site.access"

/**
 * @desc query third party service info
 */
const val API_SCENE_ADD_SERVICE_ALL = "thing.m.app.third.party.info"

/**
 * @desc query device binding lock list
 */
const val API_SCENE_LOCK_OR_FACE_DEVICE_ALL = "thing.m.linkage.cond.dev.list"

/**
 * @desc query device binding face list
 */
const val API_SCENE_FACE_DEVICE_ALL = "thing.m.linkage.face.dev.list"

/**
 * @desc query face member list
 */
const val API_SCENE_FACE_MEMBER_ALL = "thing.m.ai.face.person.group.get"

/**
 * @desc query lock member list
 */
const val API_SCENE_LOCK_MEMBER_ALL = "thing.m.group.member.get"

/**
 * AIGC recommendations: a list per device, adding one scene, and adding several in a batch.
 */
const val API_AIGC_DEVICE_SCENE_RECOMMEND_ALL = "m.scene.recommend.ai.dev.list"

const val API_ADD_AIGC_RECOMMEND_SCENE = "m.scene.recommend.ai.add"

const val API_BATCH_ADD_AIGC_RECOMMEND_SCENE = "m.scene.recommend.ai.add.batch"

/**
 * @desc query recommendation scene all
 */
const val API_SCENE_RECOMMEND_ALL = "thing.m.linkage.recom.rule.list"

/**
 * @desc query recommendation scene by device
 */
const val API_SCENE_RECOMMEND_BY_DEVICE = "thing.m.linkage.recommend.dev.list"

/**
 * @desc query recommendation scene dataSource changed by device
 */
const val API_SCENE_RECOMMEND_DEV_LIST = "m.scene.recommend.dev.list"

/**
 * @desc require match recommendation scene dataSource by Tag
 */
const val API_SCENE_RECOMMEND_REQUIRE_MATCH = "thing.m.linkage.recom.library.match"

/**
 * @desc detail of recommended scene
 */
const val API_RECOMMEND_DETAIL = "thing.m.linkage.recommend.detail"

/**
 * @desc Do not recommend similar recommendations to me in the future
 */
const val API_RECOMMEND_SCENE_DISLIKE = "m.scene.recommend.dislike"


/**
 * @desc batch update room
 */
const val API_SCENE_BATCH_ROOM_MODIFY = "m.scene.multi.rule.room.save"

/**
 * @desc sort the order of room
 */
const val API_SCENE_ROOM_RULE_SORT = "thing.m.linkage.room.rule.sort"

/**
 * @desc remove rule from room
 */
const val API_SCENE_ROOM_RULE_REMOVE = "thing.m.linkage.room.rule.remove"

/**
 * @desc report User Location
 */
const val API_SCENE_POSITION_REPORT = "thing.m.linkage.pass.position.report"

/**
 * @desc report the GEO Fence
 */
const val API_SCENE_REPORT_FENCE = "thing.m.linkage.pass.fence.report"

/**
 * @desc query device Scene Log
 */
const val API_SCENE_DEVICE_LOG_ALL = "thing.m.linkage.log.info.dev.query"

/**
 * @desc query Scene Recommend list
 */
const val API_SCENE_HOME_RECOMMEND = "thing.m.linkage.top.recommend.rule.list"

/**
 * @desc query Scene Recommend list domain
 */
const val API_RECOMMEND_DISCOVER_LIST = "m.scene.recommend.discover.list"

/**
 * @desc query all of scene by Recommend With Full Feature
 */
const val API_RECOMMEND_DISCOVER_ALL_LIST = "m.scene.recommend.discover.all.list"

/**
 * @desc Unlike the rule
 */
const val API_SCENE_UNLIKE_RECOMMEND = "thing.m.linkage.top.recommend.rule.remove"

/**
 * @desc handle the recommended rule
 */
const val API_SCENE_HANDLE_RECOMMEND = "thing.m.linkage.recom.rule.handle"

/**
 * @desc query scene biz entry list
 */
const val API_SCENE_LINK_LIGHT_SCENE = "thing.m.app.smart.scene.getBizEntryList"
