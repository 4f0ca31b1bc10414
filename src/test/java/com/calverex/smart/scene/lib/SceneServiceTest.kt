/*
 * Exercises the scene service from IThingNewScenePlugin against the cloud from CloudRule and the
 * MQTT broker from BrokerRule. start() fills the device cache with an online lamp1 and an offline
 * lamp2, and the group cache with group 100 holding both. Later calls read these caches when they
 * turn ids into devices or mark scenes as having an offline device. Each test primes answers,
 * calls a sub-service, waits through Got or SdkGot, and reads what was posted via posted(). The
 * geofence and API-table tests change shared state and restore it afterwards.
 */
package com.calverex.smart.scene.lib

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.api.IThingGroupPlugin
import com.calverex.smart.interior.device.bean.DeviceRespBean
import com.calverex.smart.interior.device.bean.GroupRespBean
import com.calverex.smart.scene.api.IResultCallback
import com.calverex.smart.scene.api.ISceneService
import com.calverex.smart.scene.api.IThingNewScenePlugin
import com.calverex.smart.scene.api.service.SceneChangeCallback
import com.calverex.smart.scene.model.NormalScene
import com.calverex.smart.scene.model.condition.SceneCondition
import com.calverex.smart.scene.model.constant.SceneStatusType
import com.calverex.smart.sdk.api.IResultCallback as SdkResultCallback
import com.calverex.smart.standin.DeviceStandIn
import com.calverex.smart.standin.SignInStandIn
import com.calverex.smart.testing.BrokerRule
import com.calverex.smart.testing.CloudRule
import com.calverex.smart.testing.Heard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SceneServiceTest {

    @get:Rule
    val rule = CloudRule()

    @get:Rule
    val broker = BrokerRule()

    /**
     * Set in start() before every test from the plugin's scene service.
     */
    private lateinit var scenes: ISceneService

    /** What one scene callback heard. */
    class Got<T> : IResultCallback<T> {
        /**
         * done is volatile and written after result or error, so once await sees it set, the
         * polling thread also sees the value stored before it.
         */
        @Volatile var done = false
        var result: T? = null
        var error: String? = null

        override fun onSuccess(result: T) {
            this.result = result
            done = true
        }

        /**
         * Code and message are joined with a space, for example "NO_PERMISSION not allowed".
         */
        override fun onError(errorCode: String?, errorMessage: String?) {
            error = "$errorCode $errorMessage"
            done = true
        }

        fun await(): Got<T> {
            Heard.until { done }
            return this
        }
    }

    /**
     * A request without postData reads as an empty object, so lookups return null; the API must
     * already have been called, or last() has nothing to give.
     */
    private fun posted(api: String): JSONObject = JSON.parseObject(rule.cloud.last(api).postData ?: "{}")

    @Before
    fun start() {
        scenes = PluginManager.service(IThingNewScenePlugin::class.java).sceneServiceInstance()
        val devices = PluginManager.service(IThingDevicePlugin::class.java).thingSmartDeviceInstance
        // lamp1 is online with dp 1 false, while lamp2 is offline; the scene below uses both.
        devices.addDevList(JSON.parseArray("""[{"devId":"lamp1","name":"Lamp","cloudOnline":true,"dps":{"1":false}},
            {"devId":"lamp2","name":"Lamp 2","cloudOnline":false}]""", DeviceRespBean::class.java))
        PluginManager.service(IThingGroupPlugin::class.java).groupCacheInstance.addGroupList(listOf(
            JSON.parseObject("""{"id":100,"name":"Lamps","devIds":["lamp1","lamp2"]}""", GroupRespBean::class.java)))
    }

    @After
    fun stop() {
        // The geofence and request tests sign in, so the session is cleared after each test.
        SignInStandIn.get().logout()
    }

    /**
     * ${'$'} writes a literal dollar sign, so the expression reads ["$dp1","==",true]; the scene
     * has one condition on lamp1 and actions on both lamps.
     */
    private val scene = """{"id":"r1","name":"Evening","conditions":[{"entityId":"lamp1","entityType":1,
        "expr":[["${'$'}dp1","==",true]]}],"actions":[{"entityId":"lamp1","actionExecutor":"dpIssue",
        "executorProperty":{"1":true}},{"entityId":"lamp2","actionExecutor":"dpIssue","executorProperty":{"1":false}}]}"""

    @Test
    fun scenesAreSavedListedChangedAndDeleted() {
        val base = scenes.baseService()
        // Saving posts the whole rule as a JSON string in ruleExpr, and home id 7 goes out as the
        // gid query parameter.
        rule.cloud.answer("thing.m.linkage.rule.save", JSON.parseObject(scene))
        val saved = Got<NormalScene>().also { base.saveScene(7, JSON.parseObject(scene, NormalScene::class.java), it) }.await()
        assertEquals("r1", saved.result!!.id)
        val rule7 = JSON.parseObject(posted("thing.m.linkage.rule.save").getString("ruleExpr"))
        assertEquals(2, rule7.getJSONArray("actions").size)
        assertEquals("lamp1", rule7.getJSONArray("conditions").getJSONObject(0).getString("entityId"))
        assertEquals("7", rule.cloud.last("thing.m.linkage.rule.save").query["gid"])

        // lamp2 is offline: a scene the cloud says is normal is shown as having an offline device.
        rule.cloud.answer("m.scene.rule.simple.query", JSON.parseArray("[$scene]"))
        val simple = Got<List<NormalScene>>().also { base.getSimpleSceneAll(7, it) }.await()
        // Because lamp2 is cached offline, the result is marked SCENE_STATE_HAS_OFFLINE.
        assertEquals(SceneStatusType.SCENE_STATE_HAS_OFFLINE.type, simple.result!![0].outOfWork)
        rule.cloud.answer("thing.m.linkage.auth.child.rule", JSON.parseArray("[$scene]"))
        assertEquals(1, Got<List<NormalScene>>().also { base.getSceneALlMemberCache(7, it) }.await().result!!.size)
        // The paged call sends its arguments as JSON in rulePageQuery: type 1 becomes ruleGenre,
        // then offset 0 and limit 20.
        rule.cloud.answer("/v1.0/m/scene/homepage/rule/list", JSON.parseObject("""{"datas":[$scene],"totalCount":1}"""))
        val byType = Got<com.calverex.smart.scene.model.FusionPageNormalScenes>()
            .also { base.getHomeSimpleScenesByType(7, 1, 0, 20, it) }.await()
        assertEquals("r1", byType.result!!.datas[0].id)
        assertEquals(SceneStatusType.SCENE_STATE_HAS_OFFLINE.type, byType.result!!.datas[0].outOfWork)
        assertEquals("{\"ruleGenre\":1,\"offset\":0,\"limit\":20}",
            rule.cloud.last("/v1.0/m/scene/homepage/rule/list").query["rulePageQuery"])

        // Swapping lamp2 for lamp1 leaves only online devices, so the detail comes back
        // SCENE_STATE_NORMAL.
        rule.cloud.answer("thing.m.linkage.rule.detail.find", JSON.parseObject(scene.replace("lamp2", "lamp1")))
        val detail = Got<NormalScene>().also { base.getSceneDetail(7, "r1", it) }.await()
        assertEquals(SceneStatusType.SCENE_STATE_NORMAL.type, detail.result!!.outOfWork)
        assertEquals("r1", posted("thing.m.linkage.rule.detail.find").getString("ruleId"))

        // modifyScene reuses the save API, posting the scene id and needCleanGidSid true for the
        // first argument.
        Got<NormalScene>().also { base.modifyScene(true, "r1", detail.result!!, it) }.await()
        assertEquals("r1", posted("thing.m.linkage.rule.save").getString("id"))
        assertEquals(true, posted("thing.m.linkage.rule.save").getBoolean("needCleanGidSid"))

        // Each of these APIs is primed to answer true, so the calls below test only the request
        // each one sends.
        for (api in listOf("thing.m.linkage.rule.enable", "thing.m.linkage.rule.disable", "thing.m.linkage.rule.sort",
                "thing.m.linkage.rule.remove", "thing.m.linkage.rule.removeBatch")) {
            rule.cloud.answer(api, true)
        }
        assertEquals(true, Got<Boolean>().also { base.enableAutomation("r1", it) }.await().result)
        assertEquals(true, Got<Boolean>().also { base.disableAutomation("r1", it) }.await().result)
        assertEquals(true, Got<Boolean>().also { base.sortSceneList(7, listOf("r2", "r1"), it) }.await().result)
        // The sorted ids are posted in the order given, not re-sorted.
        assertEquals(listOf("r2", "r1"), posted("thing.m.linkage.rule.sort").getJSONArray("sortedRuleIds"))
        assertEquals(true, Got<Boolean>().also { base.deleteSceneWithHomeId(7, "r1", it) }.await().result)
        assertEquals(true, Got<Boolean>().also { base.deleteBatchSceneData(7, listOf("r2", "r3"), it) }.await().result)
        // Batch removal sends the ids joined with commas.
        assertEquals("r2,r3", posted("thing.m.linkage.rule.removeBatch").getString("ruleIds"))
    }

    @Test
    fun devicePickersResolveIdsToCachedDevicesAndGroups() {
        val devices = scenes.deviceService()
        // "gone" is not in the device cache, so its slot comes back null rather than being
        // dropped, which keeps both lists the same length.
        rule.cloud.answer("thing.m.linkage.dev.list", listOf("lamp2", "gone"))
        val conditionDevices = Got<List<com.calverex.smart.sdk.bean.DeviceBean?>?>()
            .also { devices.getConditionDeviceAll(7, it) }.await()
        assertEquals("Lamp 2", conditionDevices.result!![0]!!.name)
        assertNull(conditionDevices.result!![1])
        // Device ids and group ids are resolved against the caches: lamp1 becomes "Lamp" and 100
        // becomes "Lamps".
        rule.cloud.answer("thing.m.linkage.dev.group.list", JSON.parseObject("""{"deviceIds":["lamp1"],"groupIds":[100]}"""))
        val actionDevices = Got<com.calverex.smart.scene.model.device.ActionDeviceGroup>()
            .also { devices.getActionDeviceAll(7, it) }.await()
        assertEquals("Lamp", actionDevices.result!!.devices[0].name)
        assertEquals("Lamps", actionDevices.result!!.groups[0].name)

        rule.cloud.answer("m.scene.condition.source", JSON.parseArray("""[{"entityId":"lamp1","entitySubId":"3",
            "structElementJson":{"mode":{"name":"Mode","operators":"==","range":[["a","A"]]}}}]"""))
        val dps = Got<List<com.calverex.smart.scene.model.condition.ConditionItemDetail?>?>()
            .also { devices.getConditionDeviceDpAllWithStruct(7, "lamp1", it) }.await()
        assertEquals("Mode", dps.result!![0]!!.structElementJson["mode"]!!.name)
        assertEquals("lamp1", posted("m.scene.condition.source").getString("devId"))
    }

    @Test
    fun conditionAndActionDataComeFromTheCloud() {
        rule.cloud.answer("thing.m.linkage.condition.all", JSON.parseObject("""{"envConds":[{"entityId":"temp","name":"Temperature"}]}"""))
        rule.cloud.answer("m.scene.condition.extend.config.get", JSON.parseArray("""[{"title":"Geofence","code":"geofence"}]"""))
        rule.cloud.answer("thing.p.weather.city.info.id", JSON.parseObject("""{"cityId":"11","city":"Berlin"}"""))
        rule.cloud.answer("thing.p.weather.city.info.position", JSON.parseObject("""{"cityId":"12","city":"Oslo"}"""))
        rule.cloud.answer("m.scene.action.extend.config.get", JSON.parseArray("""[{"title":"Notify"}]"""))
        rule.cloud.answer("thing.m.app.smart.scene.getBizEntryList", JSON.parseArray("[{}]"))
        rule.cloud.answer("thing.m.notification.subscribe.info", JSON.parseObject("""{"remainingTimes":5}"""))
        rule.cloud.answer("thing.m.mobile.voice.times.count", JSON.parseObject("""{"remainingTimes":2}"""))
        val conditions = scenes.conditionService()
        val all = Got<com.calverex.smart.scene.model.condition.ConditionItemList>()
            .also { conditions.getConditionAll(7, true, "m/s", it) }.await()
        assertEquals("Temperature", all.result!!.envConds[0].name)
        // The true argument is posted as showFahrenheit.
        assertEquals(true, posted("thing.m.linkage.condition.all").getBoolean("showFahrenheit"))
        assertEquals("geofence", Got<ArrayList<com.calverex.smart.scene.model.ext.ExtendItem>?>()
            .also { conditions.getExtendConditions(7, it) }.await().result!![0].code)
        assertEquals("Berlin", Got<com.calverex.smart.scene.model.condition.LocationCity?>()
            .also { conditions.getLocalByCityId(11, it) }.await().result!!.city)
        // The coordinate call takes longitude first and latitude second, as the posted lat of 59.9
        // shows.
        assertEquals("Oslo", Got<com.calverex.smart.scene.model.condition.LocationCity?>()
            .also { conditions.getLocalByCoordinate("10.7", "59.9", it) }.await().result!!.city)
        assertEquals("59.9", posted("thing.p.weather.city.info.position").getString("lat"))

        val actions = scenes.actionService()
        assertEquals("Notify", Got<List<com.calverex.smart.scene.model.ext.ExtendItem>>()
            .also { actions.getActionsExtendList(7, it) }.await().result!![0].title)
        assertEquals(1, Got<ArrayList<com.calverex.smart.scene.model.action.LinkLightScene>>()
            .also { actions.getLinkShowLightScene(7, it) }.await().result!!.size)
        assertEquals(5L, Got<com.calverex.smart.scene.model.action.ServiceLeftTime>()
            .also { actions.getSMSLeftTimes(it) }.await().result!!.remainingTimes)
        assertEquals(2L, Got<com.calverex.smart.scene.model.action.ServiceLeftTime>()
            .also { actions.getMobileLeftTimes(it) }.await().result!!.remainingTimes)
    }

    /** What an SDK callback heard. */
    class SdkGot : SdkResultCallback {
        @Volatile var heard: String? = null
        override fun onError(code: String?, error: String?) {
            heard = "error $code"
        }

        override fun onSuccess() {
            heard = "ok"
        }
    }

    @Test
    fun scenesRunOnTheCloudAndDpsReachTheDevice() {
        rule.cloud.answer("thing.m.linkage.rule.trigger", true)
        // SdkGot sets heard once either callback path runs, so polling for non-null covers success
        // and error.
        val run = SdkGot().also { scenes.executeService().executeSceneOnCloud("r1", it) }
        Heard.until { run.heard != null }
        assertEquals("ok", run.heard)
        assertEquals("r1", posted("thing.m.linkage.rule.trigger").getString("ruleId"))

        DeviceStandIn(broker.url, "lamp1").use { lamp ->
            val sent = SdkGot().also { scenes.executeService().publishDps("lamp1", "{\"1\":true}", it) }
            // The wait ends only when the SDK reports ok and the device has received dp 1 as true
            // over the broker.
            Heard.until { sent.heard != null && lamp.dps["1"] == true }
            assertEquals("ok", sent.heard)
        }
    }

    @Test
    fun sceneChangesAndUpdatesFromTheBrokerReachListenersAndFlows() {
        val changes = mutableListOf<String>()
        val callback = object : SceneChangeCallback {
            override fun onAddScene(sceneId: String?) { changes.add("add $sceneId") }
            override fun onDeleteScene(sceneId: String?) { changes.add("delete $sceneId") }
            override fun onUpdateScene(sceneId: String?) { changes.add("update $sceneId") }
            override fun onEnableScene(sceneId: String?) { changes.add("enable $sceneId") }
            override fun onDisableScene(sceneId: String?) { changes.add("disable $sceneId") }
        }
        scenes.executeService().registerDeviceMqttListener(callback)
        val flowed = mutableListOf<Any>()
        // Dispatchers.Unconfined runs each collector at once on this thread up to its first
        // suspension, so both flows are collecting before the device sends. The GlobalScope jobs
        // are cancelled by hand after the checks.
        @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
        val jobs = listOf(
            GlobalScope.launch(Dispatchers.Unconfined) { scenes.loadSceneChangeFlow().collect { flowed.add(it) } },
            GlobalScope.launch(Dispatchers.Unconfined) { scenes.loadSceneUpdateFlow().collect { flowed.add(it) } })
        // The device sends only after the client has subscribed to lamp1's topic.
        Heard.until { PluginManager.service(com.calverex.smart.interior.api.IThingMqttPlugin::class.java)
            .mqttServerInstance.isSubscribe("smart/mb/in/lamp1") }
        DeviceStandIn(broker.url, "lamp1").use { device ->
            device.send(401, JSON.parseObject("""{"smartData":{"type":"enable","ruleId":"r5"}}"""))
            device.send(400, JSON.parseObject("""{"data":{"messageType":"local_rule_take_over",
                "data":{"ruleId":"r6","gwId":"gw1","ownerId":"7","linkageType":2}}}"""))
            // flowed reaches two items, one from each flow; changes holds only "enable r5", so
            // message 400 does not reach the listener.
            Heard.until { changes.isNotEmpty() && flowed.size == 2 }
        }
        jobs.forEach { it.cancel() }
        scenes.executeService().unRegisterDeviceMqttListener(callback)
        assertEquals(listOf("enable r5"), changes)
        val change = flowed.filterIsInstance<com.calverex.smart.scene.model.home.SceneChangeV1>().single()
        assertEquals("r5", change.sceneId)
        val update = flowed.filterIsInstance<com.calverex.smart.scene.model.home.SceneUpdateModel>().single()
        assertEquals("r6", update.ruleId)
        assertEquals("gw1", update.gwId)
        assertEquals(2, update.linkageType)
    }

    @Test
    fun extrasLogsAndRecommendationsComeFromTheCloud() {
        rule.cloud.answer("thing.m.common.lead.tip", JSONObject())
        // Even an empty JSON object is parsed into a non-null BannerList.
        assertTrue(Got<com.calverex.smart.scene.model.ext.BannerList>()
            .also { scenes.extService().getGuideBannerAll(it) }.await().result != null)
        rule.cloud.answer("thing.m.linkage.log.info.query", JSON.parseObject("""{"datas":[{}],"totalCount":1}"""))
        val logs = Got<com.calverex.smart.scene.model.log.ExecuteLogList>()
            .also { scenes.logService().getExecuteLogAll(7, 1000, 2000, 10, null, null, it) }.await()
        assertEquals(1, logs.result!!.totalCount)
        // The page size argument 10 is posted as size.
        assertEquals(10, posted("thing.m.linkage.log.info.query").getIntValue("size"))
        rule.cloud.answer("thing.m.linkage.top.recommend.rule.list", JSON.parseArray("""[{"id":11,"name":"Wake up"}]"""))
        assertEquals("Wake up", Got<List<com.calverex.smart.scene.model.RecommendScene>>()
            .also { scenes.recommendService().getHomeRecommend(7, it) }.await().result!![0].name)
        // The answer is raw JSON text, and the keys come back in the order sent: lighting, then
        // comfort.
        rule.cloud.answer("m.scene.recommend.ai.dev.list",
            """{"lighting":[{"sceneName":"Night light","templateId":"t1"}],"comfort":[]}""")
        val aigc = Got<com.calverex.smart.scene.model.recommend.AIGCRecommendScene>()
            .also { scenes.recommendService().getRecommendsByDevices(7, "lamp1", 5, "android", "home", null, it) }.await()
        assertEquals(listOf("lighting", "comfort"), aigc.result!!.keys.toList())
        assertEquals("t1", aigc.result!!["lighting"]!![0].templateId)
    }

    /**
     * A geofence condition: entering a 100 m circle around the given centre.
     */
    private fun geofence(): SceneCondition = JSON.parseObject("""{"entityId":"fence1","entityType":10,
        "expr":[["${'$'}action","==","enter"]],"extraInfo":{"geotitle":"Home","radius":100,
        "center":{"latitude":52.52,"longitude":13.40}}}""", SceneCondition::class.java)

    @Test
    fun geofencesAreWatchedOnThePhoneForForeignAccountsOnly() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val location = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        val ext = scenes.extService()

        // Signed in with "86", addGeofence registers no location listener, and the reset that
        // follows sends no geofence list request.
        SignInStandIn.get().login("sid1", "86")
        ext.addGeofence(geofence(), null)
        assertTrue(location.locationUpdateListeners.isEmpty())
        rule.cloud.answer("thing.m.linkage.geofence.list", JSON.parseArray("""[{"geoFenceId":"f2","lat":1.0,"lng":2.0,"radius":50}]"""))
        ext.resetGeofence()

        // Signed in with "49", adding the geofence registers one location listener.
        SignInStandIn.get().login("sid2", "49")
        val added = Got<Unit>().also { ext.addGeofence(geofence(), it) }.await()
        assertEquals(Unit, added.result)
        assertEquals(1, location.locationUpdateListeners.size)
        rule.cloud.answer("thing.m.linkage.pass.fence.report", true)
        // The first point is far outside the circle and the second is about 13 m from its centre,
        // well inside the 100 m radius, so the crossing is reported as "enter".
        for ((lat, lng) in listOf(50.0 to 10.0, 52.5201 to 13.4001)) {
            location.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = lat; longitude = lng })
        }
        Heard.until { rule.cloud.last("thing.m.linkage.pass.fence.report") != null }
        assertEquals("enter", posted("thing.m.linkage.pass.fence.report").getString("type"))
        assertEquals("fence1", posted("thing.m.linkage.pass.fence.report").getString("geofenceId"))

        // Removing the only geofence unregisters the listener.
        Got<Unit>().also { ext.removeGeofence("fence1", it) }.await()
        assertTrue(location.locationUpdateListeners.isEmpty())
        // The reset fetches the geofence list and watches fence f2; across the test only this
        // reset sent the list request, so the count is one.
        ext.resetGeofence()
        Heard.until { location.locationUpdateListeners.size == 1 }
        assertEquals(1, rule.cloud.requests().count { it.api == "thing.m.linkage.geofence.list" })
    }

    @Test
    fun editedApiNamesAreWhatTheNextRequestPosts() {
        // The API table is shared and changeable, and executeScene holds an API name and version;
        // the old pair is put back in finally.
        val table = scenes.atopUrlConfig()
        val before = table.executeScene
        try {
            table.executeScene = Pair("thing.m.linkage.rule.trigger.test", "2.0")
            rule.cloud.answer("thing.m.linkage.rule.trigger.test", true)
            val run = SdkGot().also { scenes.executeService().executeSceneOnCloud("r1", it) }
            Heard.until { run.heard != null }
            assertEquals("ok", run.heard)
            // The next request uses the edited pair, sending the version in the v query parameter.
            assertEquals("2.0", rule.cloud.last("thing.m.linkage.rule.trigger.test").query["v"])
        } finally {
            table.executeScene = before
        }
    }

    @Test
    fun errorAnswersReachOnErrorWithCodeAndMessage() {
        // A failing answer reaches onError with both its code and its message.
        rule.cloud.fail("thing.m.linkage.rule.query.count", "NO_PERMISSION", "not allowed")
        val got = Got<com.calverex.smart.scene.model.ext.CountLimit>()
            .also { scenes.baseService().getCountLimit(7, it) }.await()
        assertEquals("NO_PERMISSION not allowed", got.error)
    }
}
