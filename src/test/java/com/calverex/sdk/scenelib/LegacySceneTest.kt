/*
 * Checks the older scene API end to end: saving, listing, changing and deleting scenes, local and
 * cloud runs, manual runs and Zigbee task setup. CloudRule is given an answer per API name before
 * each call, and the request body is read back afterwards. BrokerRule supplies the URL that
 * DeviceStandIn for gateway hub1 connects to, and the test reads that device's heard list for what
 * reached it. Each test builds a Got or Heard as the callback, passes it in through also, then
 * waits on it. start clears SceneStore and reloads the same devices before every test, so no test
 * depends on another's cache.
 */
package com.calverex.sdk.scenelib

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.calverex.scene.core.execute.PlugSceneExecute
import com.calverex.scene.core.execute.model.PlugSceneExecuteStatus
import com.calverex.sdk.ble.BleHost
import com.calverex.sdk.core.PluginManager
import com.calverex.sdk.hardware.LanDeviceManager
import com.calverex.sdk.hardware.LanDeviceTest
import com.calverex.sdk.os.ThingOSScene
import com.calverex.smart.android.ble.builder.BleConnectBuilder
import com.calverex.smart.home.sdk.api.IThingZigBeeConfigLocalSceneCallback
import com.calverex.smart.home.sdk.bean.scene.LocalSceneBean
import com.calverex.smart.home.sdk.bean.scene.SceneBean
import com.calverex.smart.home.sdk.bean.scene.SceneLogResBean
import com.calverex.smart.home.sdk.bean.scene.SceneTask
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.interior.api.IThingBlePlugin
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.device.bean.DeviceRespBean
import com.calverex.smart.scene.execute.ManualSceneExecute
import com.calverex.smart.scene.execute.model.ExecuteScene
import com.calverex.smart.scene.execute.model.ExecuteStatus
import com.calverex.smart.scene.execute.preExec
import com.calverex.smart.scene.model.NormalScene
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.bean.ProductBean
import com.calverex.smart.standin.BleDeviceStandIn
import com.calverex.smart.standin.DeviceStandIn
import com.calverex.smart.standin.LanDeviceStandIn
import com.calverex.smart.testing.BrokerRule
import com.calverex.smart.testing.CloudRule
import com.calverex.smart.testing.Heard
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
class LegacySceneTest {

    /**
     * cloud.answer must be set before the call that needs it; cloud.last(api) returns null when no
     * request was made to api, which the assertNull checks rely on.
     */
    @get:Rule
    val rule = CloudRule()

    /**
     * Gateway hub1 connects through broker.url, so the gateway tests see only what the scene code
     * sends over it.
     */
    @get:Rule
    val broker = BrokerRule()

    /** What one callback of the older API heard. */
    class Got<T> : IThingResultCallback<T>, IResultCallback {
        // heard is written by the callback and read while await waits, hence @Volatile; null means
        // no callback yet.
        @Volatile var heard: String? = null
        // result is set only by the one-argument onSuccess, so for IResultCallback calls it stays
        // null and tests check heard instead.
        var result: T? = null

        override fun onSuccess(result: T) {
            this.result = result
            heard = "ok"
        }

        override fun onSuccess() {
            heard = "ok"
        }

        // Only the code is kept, so code "500" leaves heard as "error 500" and the message is
        // dropped.
        override fun onError(code: String?, error: String?) {
            heard = "error $code"
        }

        // Returns once any callback has set heard, success or error alike, so callers must still
        // assert heard or result; returning this lets it chain after also.
        fun await(): Got<T> {
            Heard.until { heard != null }
            return this
        }
    }

    /**
     * A null postData becomes "{}", so a request without a body yields an empty object and
     * getString gives null instead of a parse failure.
     */
    private fun posted(api: String): JSONObject = JSON.parseObject(rule.cloud.last(api).postData ?: "{}")

    @Before
    fun start() {
        // Clearing first keeps scenes cached by an earlier test from satisfying getCachedScene or
        // getSceneById.
        SceneStore.getInstance().clearAll()
        // lamp1 is cloud online and lamp2 is not; zs1 and zs2 hang under hub1 through deviceTopo
        // with node ids n1 and n2, which the Zigbee test expects back as cids.
        PluginManager.service(IThingDevicePlugin::class.java).thingSmartDeviceInstance.addDevList(JSON.parseArray(
            """[{"devId":"lamp1","name":"Lamp","cloudOnline":true},{"devId":"lamp2","name":"Lamp 2","cloudOnline":false},
            {"devId":"hub1","name":"Gateway","cloudOnline":true},
            {"devId":"zs1","nodeId":"n1","cloudOnline":true,"deviceTopo":{"parentDevId":"hub1"}},
            {"devId":"zs2","nodeId":"n2","cloudOnline":true,"deviceTopo":{"parentDevId":"hub1"}}]""",
            DeviceRespBean::class.java))
    }

    /**
     * The ${'$'} template puts a literal dollar sign into expr, so the condition reads "$dp1"
     * rather than a Kotlin template.
     */
    private val scene = """{"id":"r1","name":"Evening","conditions":[{"entityId":"lamp1","entityType":1,
        "expr":[["${'$'}dp1","==",true]]}],"actions":[{"entityId":"lamp1","actionExecutor":"dpIssue",
        "executorProperty":{"1":true}}]}"""

    @Test
    fun olderScenesAreSavedListedChangedAndDeletedThroughTheScenePlugin() {
        val manager = ThingOSScene.getSceneManagerInstance()
        // The answer is the scene itself, so saved.result can be compared field by field with what
        // was sent.
        rule.cloud.answer("thing.m.linkage.rule.save", JSON.parseObject(scene))
        val saved = Got<SceneBean>().also { manager.createScene(7, JSON.parseObject(scene, SceneBean::class.java), it) }.await()
        // Saved the old way, sent the new way with the same conditions and actions, and back again.
        val sent = JSON.parseObject(posted("thing.m.linkage.rule.save").getString("ruleExpr"))
        // ruleExpr arrives as a string holding JSON, so it is parsed a second time before
        // comparing.
        assertEquals(JSON.parseObject(scene).getJSONArray("conditions").getJSONObject(0).getJSONArray("expr"),
            sent.getJSONArray("conditions").getJSONObject(0).getJSONArray("expr"))
        assertEquals(mapOf("1" to true), sent.getJSONArray("actions").getJSONObject(0).getJSONObject("executorProperty"))
        assertEquals("lamp1", saved.result!!.conditions[0].entityId)
        assertEquals("dpIssue", saved.result!!.actions[0].actionExecutor)
        assertEquals("r1", SceneStore.getInstance().getCachedScene("r1").id)

        // Listing uses a different API name from saving and needs its own answer.
        rule.cloud.answer("m.scene.rule.simple.query", JSON.parseArray("[$scene]"))
        val list = Got<List<SceneBean>>().also { manager.getSceneList(7, it) }.await()
        assertEquals("Evening", list.result!![0].name)
        assertEquals("r1", SceneStore.getInstance().getSceneById("r1").id)

        // A detail keeps its gateway, and a change of it sends the gateway back.
        rule.cloud.answer("thing.m.linkage.rule.detail.find", JSON.parseObject(scene).fluentPut("gwId", "hub1"))
        // gwId exists only in this answer, so finding it on the result shows the detail bean keeps
        // it.
        val detail = Got<SceneBean>().also { manager.getSceneDetail(7, "r1", it) }.await()
        assertEquals("hub1", detail.result!!.gwId)
        // The instance is bound to r1 here; deleteScene later takes no id and must use this one.
        val one = ThingOSScene.newSceneInstance("r1")
        // apply renames the same bean in place, so it still carries gwId hub1 into modifyScene.
        Got<SceneBean>().also { one.modifyScene(detail.result!!.apply { name = "Night" }, it) }.await()
        val modified = JSON.parseObject(posted("thing.m.linkage.rule.save").getString("ruleExpr"))
        assertEquals("Night", modified.getString("name"))
        assertEquals("hub1", modified.getString("gwId"))
        // All three answers are set up front because the calls below run one after another without
        // further setup.
        for (api in listOf("thing.m.linkage.rule.enable", "thing.m.linkage.rule.disable", "thing.m.linkage.rule.remove")) {
            rule.cloud.answer(api, true)
        }
        assertEquals("ok", Got<Unit>().also { one.enableScene("r1", it) }.await().heard)
        assertEquals("ok", Got<Unit>().also { one.disableScene("r1", it) }.await().heard)
        assertEquals("r1", posted("thing.m.linkage.rule.disable").getString("ruleId"))
        assertEquals("ok", Got<Unit>().also { one.deleteScene(it) }.await().heard)
        assertEquals("r1", posted("thing.m.linkage.rule.remove").getString("ruleId"))
    }

    @Test
    fun aSceneInstanceKeepsItsSceneWhenAnotherIsMade() {
        rule.cloud.answer("thing.m.linkage.rule.remove", true)
        // r2 is made after r1; deleting through first must still post r1, so creating an instance
        // must not overwrite an earlier one's scene.
        val first = ThingOSScene.newSceneInstance("r1")
        ThingOSScene.newSceneInstance("r2")
        assertEquals("ok", Got<Unit>().also { first.deleteScene(it) }.await().heard)
        assertEquals("r1", posted("thing.m.linkage.rule.remove").getString("ruleId"))
    }

    @Test
    fun aStoredLocalSceneRunsOnItsGatewayAndAnotherOnTheCloud() {
        val manager = ThingOSScene.getSceneManagerInstance()
        // The binding ties r9 to gateway hub1 with localSid s1 and an action on zs2.
        rule.cloud.answer("thing.m.linkage.rule.bind.query", JSON.parseArray("""[{"ruleId":"r9","ruleName":"Panel",
            "gwId":"hub1","devId":"zs1","dpId":1,"localSid":"s1","actions":[{"entityId":"zs2","actionExecutor":"dpIssue",
            "executorProperty":{"1":true}}]}]"""))
        val local = Got<List<LocalSceneBean>>().also { manager.getLocalSceneList("zs1", it) }.await()
        assertEquals("Panel", local.result!![0].name)
        // After this list is loaded, running r9 is expected to go to hub1 and not to the cloud
        // trigger.
        DeviceStandIn(broker.url, "hub1").use { gateway ->
            val run = Got<Unit>().also { ThingOSScene.newSceneInstance("r9").executeScene(it) }
            // The callback and the gateway message may arrive in either order, so both are waited
            // for.
            Heard.until { run.heard != null && gateway.heard.isNotEmpty() }
            assertEquals("ok", run.heard)
            val data = gateway.heard[0].getJSONObject("data")
            // The run must reach hub1 with protocol 5, data ctype 4 and sceneId r9.
            assertEquals(listOf(5, 4, "r9"), listOf(gateway.heard[0].getIntValue("protocol"), data.getIntValue("ctype"), data.getString("sceneId")))
        }
        // No trigger answer has been set yet, so this proves no cloud trigger request was made for
        // r9.
        assertNull(rule.cloud.last("thing.m.linkage.rule.trigger"))

        rule.cloud.answer("thing.m.linkage.rule.trigger", true)
        // r2 has no local binding, so it goes through the cloud trigger with its own id.
        assertEquals("ok", Got<Unit>().also { ThingOSScene.newSceneInstance("r2").executeScene(it) }.await().heard)
        assertEquals("r2", posted("thing.m.linkage.rule.trigger").getString("ruleId"))
    }

    /**
     * Starts the suspending execute from this blocking test on EmptyCoroutineContext, stores the
     * Result from the continuation, and waits for it; getOrThrow rethrows anything execute threw.
     */
    private fun manual(scene: NormalScene): PlugSceneExecuteStatus {
        var result: Result<PlugSceneExecuteStatus>? = null
        suspend { PlugSceneExecute.instance.execute(scene) }
            .startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        Heard.until { result != null }
        return result!!.getOrThrow()
    }

    @Test
    fun aManualRunChecksItsDevicesBeforeTheCloud() {
        // setUp with ManualSceneExecute comes before execute in each manual test.
        PlugSceneExecute.instance.setUp(ManualSceneExecute)
        // replace swaps every lamp1, so both condition and action point at lamp2, which is not
        // cloud online.
        val offline = JSON.parseObject(scene.replace("lamp1", "lamp2"), NormalScene::class.java)
        // Called directly, preExec already reports EXECUTE_ALL_OFFLINE for these actions.
        assertEquals(ExecuteStatus.EXECUTE_ALL_OFFLINE, ExecuteScene("r1", offline.actions, false).preExec())
        assertEquals(PlugSceneExecuteStatus.FAILURE, manual(offline))
        // The failed run must stop before any cloud trigger request.
        assertNull(rule.cloud.last("thing.m.linkage.rule.trigger"))

        rule.cloud.answer("thing.m.linkage.rule.trigger", true)
        // With lamp1 online the same scene succeeds and posts a trigger for r1.
        assertEquals(PlugSceneExecuteStatus.SUCCESS, manual(JSON.parseObject(scene, NormalScene::class.java)))
        assertEquals("r1", posted("thing.m.linkage.rule.trigger").getString("ruleId"))
    }

    @Test
    fun aManualRunReachesLanAndBleDevicesWithoutACloudLinkOverTheirOwnLinks() {
        // The same key goes into lan1's localKey and into LanDeviceStandIn, so both sides hold one
        // key.
        val key = "0123456789abcdef"
        val devices = PluginManager.service(IThingDevicePlugin::class.java)
        // ble1 points at product pBle version 1.0, whose schema makes dp 1 a bool.
        devices.thingSmartDeviceInstance.addProductList(JSON.parseArray("""[{"id":"pBle","productVer":"1.0","schemaInfo":
            {"schemaMap":{"1":{"id":"1","code":"switch","type":"obj","schemaType":"bool"}}}}]""", ProductBean::class.java))
        // Neither device has cloudOnline, so the run can only reach them over their own links.
        devices.thingSmartDeviceInstance.addDevList(JSON.parseArray("""[{"devId":"lan1","localKey":"$key","dps":{"1":false}},
            {"devId":"ble1","productId":"pBle","productVer":"1.0","mac":"A0:00:00:00:00:01","dps":{"1":false}}]""",
            DeviceRespBean::class.java))
        val udpPort = LanDeviceTest.startLanOnFreePort()
        // finally stops the LAN service even when an assertion fails, so later tests do not find
        // it running.
        try {
            LanDeviceStandIn("lan1", key, 1, "{}").use { plug ->
                LanDeviceManager.tcpPort = plug.tcpPort()
                plug.broadcast("127.0.0.1", udpPort, 100)
                // BleHost is switched on before attach, and the attached mac matches ble1's mac.
                BleHost.on()
                val bulb = BleHost.attach("A0:00:00:00:00:01", BleDeviceStandIn(null, mapOf()))
                val ble = PluginManager.service(IThingBlePlugin::class.java).thingBleManager
                ble.connectBleDevice(listOf(BleConnectBuilder().setDevId("ble1")))
                // The scene runs only after both devices show local online.
                Heard.until { devices.devListCacheManager.getDev("lan1").isLocalOnline && ble.isBleLocalOnline("ble1") }

                PlugSceneExecute.instance.setUp(ManualSceneExecute)
                val scene = JSON.parseObject("""{"id":"r3","actions":[{"id":"a1","entityId":"lan1","actionExecutor":"dpIssue",
                    "executorProperty":{"1":true}},{"id":"a2","entityId":"ble1","actionExecutor":"dpIssue",
                    "executorProperty":{"1":true}}]}""", NormalScene::class.java)
                assertEquals(PlugSceneExecuteStatus.SUCCESS, manual(scene))
                // Cached dps update only after the devices report back, so this waits instead of
                // checking right away.
                Heard.until { listOf("lan1", "ble1").all { devices.devListCacheManager.getDev(it).dps["1"] == true } }
                assertEquals(true, plug.dps()["1"])
                assertEquals(mapOf("1" to true), bulb.dps)
                // Success with no trigger request shows both actions went over LAN and BLE alone.
                assertNull(rule.cloud.last("thing.m.linkage.rule.trigger"))
            }
        } finally {
            LanDeviceManager.getInstance().stopService()
        }
    }

    @Test
    fun theLinkageApiSendsRulesLogsAndBindings() {
        val api = SceneLinkageApi()
        rule.cloud.answer("thing.m.linkage.rule.query", JSON.parseArray("[$scene]"))
        // Heard is used as a callback here with the same await and result shape as Got.
        assertEquals("r1", Heard<ArrayList<SceneBean>>().also { api.listRules(7, it) }.await().result!![0].id)
        rule.cloud.answer("thing.m.linkage.rule.save", JSON.parseObject(scene))
        Heard<SceneBean>().also { api.saveRule(JSON.parseObject(scene, SceneBean::class.java), it) }.await()
        assertEquals("r1", posted("thing.m.linkage.rule.save").getString("id"))
        for (api1 in listOf("thing.m.linkage.rule.trigger", "thing.m.linkage.rule.sort", "thing.m.linkage.rule.enable",
                "thing.m.linkage.rule.bind.save", "thing.m.linkage.rule.bind.remove")) {
            rule.cloud.answer(api1, true)
        }
        assertEquals(true, Heard<Boolean>().also { api.triggerRule("r1", it) }.await().result)
        assertEquals(true, Heard<Boolean>().also { api.sortRules(7, listOf("r2", "r1"), it) }.await().result)
        // The posted sortedRuleIds keep the order given, r2 before r1.
        assertEquals(listOf("r2", "r1"), posted("thing.m.linkage.rule.sort").getJSONArray("sortedRuleIds"))
        assertEquals(true, Heard<Boolean>().also { api.setRuleEnabled(true, "r1", it) }.await().result)
        rule.cloud.answer("thing.m.linkage.log.info.query", JSON.parseObject("""{"totalCount":3,"datas":[{"eventId":"e1"}]}"""))
        val logs = Heard<SceneLogResBean>().also { api.queryLogInfo(7, 1, 2, 10, "e0", 5, it) }.await()
        assertEquals("e1", logs.result!!.datas[0].eventId)
        // Of the query arguments, only the last, 5, is checked, as lastRecordTime.
        assertEquals(5, posted("thing.m.linkage.log.info.query").getIntValue("lastRecordTime"))

        val manager = ThingOSScene.getSceneManagerInstance()
        // bind.save and bind.remove were answered in the loop above, so this needs no new setup.
        assertEquals("ok", Got<Unit>().also { manager.bindLocalScene("zs1", 1, "hub1", "s1", "r9", it) }.await().heard)
        assertEquals("s1", posted("thing.m.linkage.rule.bind.save").getString("localSid"))
        assertEquals("ok", Got<Unit>().also { manager.unbindLocalScene("zs1", 1, it) }.await().heard)
        assertEquals("zs1", posted("thing.m.linkage.rule.bind.remove").getString("devId"))
    }

    @Test
    fun zigbeeTasksGoToTheGatewayInOrderAndTheSuccessesAreReported() {
        // Every task shares gid g1 and differs only by device and sid.
        fun task(devId: String, sid: String) = SceneTask().apply {
            entityId = devId
            executorProperty = mapOf("gid" to "g1", "sid" to sid)
        }
        // ghost is not among the seeded devices, so it has no node id or gateway.
        val tasks = listOf(task("zs1", "s1"), task("ghost", "s2"), task("zs2", "s3"))
        var successes: List<SceneTask>? = null
        DeviceStandIn(broker.url, "hub1").use { gateway ->
            ThingOSScene.getSceneManagerInstance().configZigBeeLocalScene(tasks, IThingZigBeeConfigLocalSceneCallback { done, _ ->
                successes = ArrayList(done)
            })
            // Exactly two messages are expected because the ghost task must be skipped.
            Heard.until { successes != null && gateway.heard.size == 2 }
            val sent = gateway.heard.map { it.getIntValue("protocol") to it.getJSONObject("data") }
            assertEquals(listOf(205, 205), sent.map { it.first })
            assertEquals(listOf(listOf("n1"), listOf("n2")), sent.map { it.second.getJSONArray("cids") })
            // Messages keep task order: n1 with s1, then n2 with s3.
            assertEquals(listOf("s1", "s3"), sent.map { it.second.getString("sid") })
        }
        // Only the tasks sent to the gateway are reported as successes, with ghost left out.
        assertEquals(listOf(tasks[0], tasks[2]), successes)
    }

    @Test
    fun aNewLocalSceneWithoutGatewayIdRunsOnItsDevicesGateway() {
        PlugSceneExecute.instance.setUp(ManualSceneExecute)
        // newLocalScene is true and no gwId is given, so the gateway must come from zs2's parent,
        // hub1.
        val scene = JSON.parseObject("""{"id":"r5","newLocalScene":true,"actions":[{"entityId":"zs2",
            "actionExecutor":"dpIssue","executorProperty":{"1":true}}]}""", NormalScene::class.java)
        DeviceStandIn(broker.url, "hub1").use { gateway ->
            assertEquals(PlugSceneExecuteStatus.SUCCESS, manual(scene))
            Heard.until { gateway.heard.isNotEmpty() }
            assertEquals("r5", gateway.heard[0].getJSONObject("data").getString("sceneId"))
        }
        // The local run must not also post a cloud trigger.
        assertNull(rule.cloud.last("thing.m.linkage.rule.trigger"))
    }
}
