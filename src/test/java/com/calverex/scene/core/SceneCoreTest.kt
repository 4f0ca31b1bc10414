/*
 * Robolectric tests for the scene core. They check that condition and action builders produce the
 * exact cloud beans spelled out in the assertions, and that LinkageRuleFactory maps type names to
 * creators and runs the app's checker. They also check that cloud data-point JSON maps to the UI
 * data beans, that plugged manual execution reaches the executor the app installs, and that
 * attribute bits and the Matter colour-temperature test decode as expected. Before each test,
 * loadDevice puts one product and one device, sceneLamp, into the device plug-in's cache. The
 * percent and colour-temperature cases depend on that cached device.
 */
package com.calverex.scene.core

import com.alibaba.fastjson.JSON
import com.calverex.scene.core.bean.ActionBase
import com.calverex.scene.core.bean.ConditionBase
import com.calverex.scene.core.bean.LinkageRuleBase
import com.calverex.scene.core.execute.PlugSceneExecute
import com.calverex.scene.core.execute.interface_.ISceneExecute
import com.calverex.scene.core.execute.model.PlugSceneExecuteStatus
import com.calverex.scene.core.model.IAction
import com.calverex.scene.core.model.ILinkageRule
import com.calverex.scene.core.protocol.b.IBuilder
import com.calverex.scene.core.protocol.b.usualimpl.DelayActionBuilder
import com.calverex.scene.core.protocol.b.usualimpl.DeviceActionBuilder
import com.calverex.scene.core.protocol.b.usualimpl.DeviceConditionBuilder
import com.calverex.scene.core.protocol.b.usualimpl.DeviceGroupActionBuilder
import com.calverex.scene.core.protocol.b.usualimpl.GeofenceConditionBuilder
import com.calverex.scene.core.protocol.b.usualimpl.LinkageRuleActionBuilder
import com.calverex.scene.core.protocol.b.usualimpl.NotifyActionBuilder
import com.calverex.scene.core.protocol.b.usualimpl.SunRiseSetConditionBuilder
import com.calverex.scene.core.protocol.b.usualimpl.TimingConditionBuilder
import com.calverex.scene.core.protocol.b.usualimpl.WeatherConditionBuilder
import com.calverex.scene.core.protocol.expr.usualimpl.SunSetRiseRule
import com.calverex.scene.core.protocol.factory.LinkageRuleFactory
import com.calverex.scene.core.protocol.v.IChecker
import com.calverex.scene.core.tool.ActionTool
import com.calverex.scene.core.tool.AttributeParse
import com.calverex.scene.core.tool.ConditionTool
import com.calverex.scene.core.tool.isMatterColorTempDp
import com.calverex.scene.core.tool.mapToDeviceActionData
import com.calverex.scene.core.tool.mapToDeviceConditionData
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.device.bean.DeviceRespBean
import com.calverex.smart.scene.model.action.SceneAction
import com.calverex.smart.scene.model.condition.ConditionItemDetail
import com.calverex.smart.scene.model.constant.DatapointType
import com.calverex.smart.scene.model.constant.DeviceType
import com.calverex.smart.scene.model.constant.WeatherType
import com.calverex.smart.scene.model.device.ActionDeviceDataPointList
import com.calverex.smart.scene.model.device.DeviceConditionData
import com.calverex.smart.scene.model.device.OtherTypeData
import com.calverex.smart.scene.model.device.ValueTypeData
import com.calverex.smart.sdk.bean.ProductBean
import com.calverex.smart.testing.CloudRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

@RunWith(RobolectricTestRunner::class)
class SceneCoreTest {

    @get:Rule
    val rule = CloudRule()

    /**
     * This runs before every test, so the product and the device are added again each time.
     */
    @Before
    fun loadDevice() {
        // dp 2 is a percent dp (schemaExt); dp 3 is a Matter colour temperature (standard config).
        val devices = PluginManager.service(IThingDevicePlugin::class.java).thingSmartDeviceInstance
        devices.addProductList(JSON.parseArray("""[{"id":"pSceneLamp","productVer":"1.0","schemaInfo":
            {"schemaExt":"[{\"id\":2,\"inputType\":\"percent\"}]"}}]""", ProductBean::class.java))
        // The device names pSceneLamp at version 1.0, which are the id and version of the product
        // added just above.
        devices.addDevList(JSON.parseArray("""[{"devId":"sceneLamp","name":"Lamp","productId":"pSceneLamp","productVer":"1.0",
            "productStandardConfig":{"functionSchemaList":[{"standardCode":"temp_value_v2",
            "strategyCode":"zm_matter_ct","relationDpIdMaps":{"temp":3}}]}}]""", DeviceRespBean::class.java))
    }

    /**
     * Parses the JSON with fastjson into the condition detail bean that mapToDeviceConditionData
     * works from.
     */
    private fun detail(json: String) = JSON.parseObject(json, ConditionItemDetail::class.java)

    /**
     * The cast fails with ClassCastException if a builder produces anything other than a
     * ConditionBase.
     */
    private fun condition(builder: IBuilder) = builder.build() as ConditionBase

    @Test
    fun conditionBuildersGiveTheCloudBeans() {
        // The dp id comes from the property id "1", not from the detail id 11, and the value range
        // becomes one option per entry.
        val boolDp = detail("""{"id":11,"entityType":1,"entityName":"Switch","property":{"id":"1","code":"switch",
            "property":{"type":"bool"}},"valueRangeJson":[[true,"On"],[false,"Off"]]}""")
            .mapToDeviceConditionData("sceneLamp")
        // Only the option whose key is "true" is marked checked. The builder turns that checked
        // key into the boolean true seen in the expected expr, not the string "true".
        val on = boolDp.copy(otherTypeData = boolDp.otherTypeData!!.map { it.copy(checked = it.datapointKey == "true") })
        // The arguments are the device id, the dp id as a string, entity type 1 and the mapped
        // data. Compare condType 1 here with condType 2 for the raw dp below.
        val device = condition(DeviceConditionBuilder("sceneLamp", "1", 1, on))
        assertEquals("sceneLamp", device.entityId)
        assertEquals("1", device.entitySubIds)
        assertEquals(1, device.entityType)
        assertEquals(1, device.condType)
        assertEquals(listOf(listOf("\$dp1", "==", true)), device.expr)

        val enumDp = detail("""{"id":12,"entityType":1,"entityName":"Mode","property":{"id":"4","code":"mode",
            "property":{"type":"enum"}},"valueRangeJson":[["white","White"],["colour","Colour"]]}""")
            .mapToDeviceConditionData("sceneLamp")
        // The enum case is built from a single checked option. Its key stays the string "colour"
        // in the expr.
        val colour = enumDp.copy(otherTypeData = listOf(OtherTypeData("colour", "Colour", true)))
        assertEquals(listOf(listOf("\$dp4", "==", "colour")), condition(DeviceConditionBuilder("sceneLamp", "4", 1, colour)).expr)

        // A percent dp (schemaExt of the cached device) gets its percent text as extra info.
        val valueDp = valueDp(2, ValueTypeData(128, listOf(">" to true, "<" to false), "", 0, 0, 255, 1))
        val value = condition(DeviceConditionBuilder("sceneLamp", "2", 1, valueDp, 128))
        assertEquals(listOf(listOf("\$dp2", ">", 128)), value.expr)
        assertEquals(mapOf("percent" to mapOf("2" to "50%")), value.extraInfo)
        // The Matter colour temperature compares the other way round, and says so.
        val temp = condition(DeviceConditionBuilder("sceneLamp", "3", 1,
            valueDp(3, ValueTypeData(10, listOf(">" to true), "", 0, 0, 100, 1)).apply { capability = "temp"; datapointCode = "color_temp_control" }, 10))
        assertEquals(listOf(listOf("\$dp3", "<", 10)), temp.expr)
        assertEquals(true, temp.extraInfo!!["shouldReverse"])
        // A raw dp is matched as a whole.
        val raw = condition(DeviceConditionBuilder("sceneLamp", "9", 1,
            valueDp(9, null).copy(datapointType = DatapointType.DATAPOINT_TYPE_RAW)))
        assertEquals(2, raw.condType)
        assertEquals(listOf(listOf("\$dp9")), raw.expr)

        // For a temperature weather condition, the sub id and the expr variable are "temp". The
        // extra info carries the unit, an empty convertTemp map and the city name.
        val weather = condition(WeatherConditionBuilder("c1", "Paris", 3, WeatherType.WEATHER_TYPE_TEMP, "<", 10)
            .setTempUnit("℃"))
        assertEquals("c1", weather.entityId)
        assertEquals("temp", weather.entitySubIds)
        assertEquals(3, weather.entityType)
        assertEquals(listOf(listOf("\$temp", "<", 10)), weather.expr)
        assertEquals(mapOf("tempUnit" to "℃", "convertTemp" to mapOf<String, Int>(), "cityName" to "Paris"), weather.extraInfo)
        // A weather condition of the condition type carries only the city name in its extra info;
        // there is no unit or convertTemp.
        val rain = condition(WeatherConditionBuilder("c1", "Paris", 3, WeatherType.WEATHER_TYPE_CONDITION, "==", "rainy"))
        assertEquals(listOf(listOf("\$condition", "==", "rainy")), rain.expr)
        assertEquals(mapOf("cityName" to "Paris"), rain.extraInfo)
        // A builder given no value and no rule still builds, with an empty value.
        val bare = condition(WeatherConditionBuilder().setCityId("c1").setWeatherType("condition"))
        assertEquals(listOf(listOf("\$condition", "==", "")), bare.expr)

        // Every timer uses the fixed entity id "timer" and entity type 6. The expr is one map
        // holding the four strings exactly as given.
        val timer = condition(TimingConditionBuilder("Europe/Paris", "0111110", "07:30", "20261214"))
        assertEquals("timer", timer.entityId)
        assertEquals(6, timer.entityType)
        assertEquals(listOf(mapOf("timeZoneId" to "Europe/Paris", "loops" to "0111110", "time" to "07:30", "date" to "20261214")), timer.expr)

        // The -15 offset is stored under the key "sunset", next to a type of "sunset" and the city
        // id.
        val sun = condition(SunRiseSetConditionBuilder("c1", SunSetRiseRule.SunType.SUNSET, -15))
        assertEquals(16, sun.entityType)
        assertEquals(listOf(mapOf("cityId" to "c1", "sunset" to -15, "type" to "sunset")), sun.expr)

        // The arguments are radius 200, latitude, longitude, title and event. The event becomes
        // the "$action" comparison, and the rest goes into extra info with the coordinates nested
        // under "center".
        val geofence = condition(GeofenceConditionBuilder(200, 48.85, 2.35, "Home", "enter"))
        assertEquals(10, geofence.entityType)
        assertEquals("condition", geofence.entitySubIds)
        assertEquals(listOf(listOf("\$action", "==", "enter")), geofence.expr)
        assertEquals(mapOf("geotitle" to "Home", "center" to mapOf("latitude" to 48.85, "longitude" to 2.35), "radius" to 200),
            geofence.extraInfo)
    }

    /**
     * Builds a value-type condition datum on sceneLamp with the given dp id and value data. The
     * other constructor arguments are the same on every call.
     */
    private fun valueDp(dpId: Long, valueTypeData: ValueTypeData?) =
        DeviceConditionData("sceneLamp", DatapointType.DATAPOINT_TYPE_VALUE, dpId,
            "dp", "", valueTypeData, null, 1, null)

    @Test
    fun actionBuildersGiveTheCloudBeans() {
        // Unlike the condition detail, dpProperty and valueRangeJson are strings that contain
        // JSON, not nested objects.
        val function = JSON.parseObject("""{"id":7,"functionName":"Switch","functionType":0,"dataPoints":[{"id":70,
            "dpId":1,"dpName":"Switch","editable":true,"dpProperty":"{\"type\":\"bool\"}",
            "valueRangeJson":"[[true,\"On\"],[false,\"Off\"]]"}]}""", ActionDeviceDataPointList::class.java)
        val detail = function.mapToDeviceActionData("sceneLamp", "sceneLamp", DeviceType.COMMON_DEVICE)!!
        // The builder is given the display text "Off". The executor property holds the matching
        // key false from the value range, and the detail keeps "Off" as its current value.
        val device = DeviceActionBuilder("sceneLamp", detail, 1, "Off").build() as ActionBase
        assertEquals("dpIssue", device.actionExecutor)
        assertEquals("sceneLamp", device.entityId)
        assertEquals(mapOf("1" to false), device.executorProperty)
        assertEquals("Off", detail.currentValue)

        val group = DeviceGroupActionBuilder().setGroupId("g1")
            .setExecutorProperty<DeviceGroupActionBuilder>(mapOf("1" to true)).build() as ActionBase
        assertEquals("deviceGroupDpIssue", group.actionExecutor)
        assertEquals("g1", group.entityId)
        assertEquals(mapOf("1" to true), group.executorProperty)

        // Minutes and seconds are stored as the strings "1" and "30", not as numbers.
        val delay = DelayActionBuilder(1, 30).build() as ActionBase
        assertEquals("delay", delay.actionExecutor)
        assertEquals("delay", delay.entityId)
        assertEquals(mapOf("minutes" to "1", "seconds" to "30"), delay.executorProperty)

        // The executor name is taken exactly as given, and no entity is attached.
        val notify = NotifyActionBuilder("appPushTrigger").build() as ActionBase
        assertEquals("appPushTrigger", notify.actionExecutor)
        assertNull(notify.entityId)

        // The rule id becomes the entity id, and the given operation becomes the executor.
        val linkage = LinkageRuleActionBuilder("r1", "ruleDisable").build() as ActionBase
        assertEquals("ruleDisable", linkage.actionExecutor)
        assertEquals("r1", linkage.entityId)

        // A creator hands the built action to the app's checker and answers what it says.
        val factory = LinkageRuleFactory()
        // The checker returns a message for an action it rejects and null for one it accepts.
        val checker = IChecker<IAction> { a ->
            when {
                a.actionExecutor() == "delay" && a.executorProperty() == mapOf("minutes" to "0", "seconds" to "0") -> "no delay"
                a.actionExecutor() == "dpIssue" && a.entityId().isNullOrEmpty() -> "no device"
                else -> null
            }
        }
        val delays = factory.actionFactory.getByType("delay")!!
        // DelayActionBuilder(0, 0) stores "0" and "0", which the checker rejects. The 1 minute 30
        // second delay built earlier passes and gives null.
        assertEquals("no delay", delays.verify(checker, delays.create(DelayActionBuilder(0, 0))!!))
        assertNull(delays.verify(checker, delay))
        val devices = factory.actionFactory.getByType("device")!!
        // An empty device id makes the built action's entity id empty, so the checker answers "no
        // device".
        assertEquals("no device", devices.verify(checker, devices.create(DeviceActionBuilder("", detail, 0, "On"))!!))
    }

    @Test
    fun factoryFindsEachCreatorByType() {
        val factory = LinkageRuleFactory()
        for (type in listOf("delay", "device", "deviceGroup", "linkage", "notifier")) {
            assertEquals(type, factory.actionFactory.getByType(type)!!.type())
        }
        for (type in listOf("device", "geofence", "sunriseset", "timer", "meteorology")) {
            assertEquals(type, factory.conditionFactory.getByType(type)!!.type())
        }
        // "meteorology" is only registered as a condition type, so the action side finds no
        // creator for it.
        assertNull(factory.actionFactory.getByType("meteorology"))
        assertNull(factory.conditionFactory.getByType("nothing"))

        // ActionTool.create looks up the creator by type and builds the action from the builder.
        // An unknown type gives null.
        val delay = ActionTool.create(factory, "delay", DelayActionBuilder(0, 5))!!
        assertEquals(mapOf("minutes" to "0", "seconds" to "5"), delay.executorProperty())
        assertNull(ActionTool.create(factory, "nothing", DelayActionBuilder(0, 5)))
        val timer = ConditionTool.create(factory, "timer", TimingConditionBuilder(null, "1111111", "08:00", "20261214"))!!
        assertEquals("timer", timer.entityId())
        // A builder of the wrong kind gives no condition.
        assertNull(ConditionTool.create(factory, "timer", DelayActionBuilder(0, 5)))
    }

    @Test
    fun dataPointsMapToUiBeans() {
        // Operators arrive as a JSON string, and the first one, "<", is the one marked chosen.
        // Min, max, scale, step and unit come from the nested property.
        val value = detail("""{"id":13,"entityType":1,"entityName":"Temperature","operators":"[\"<\",\"==\",\">\"]",
            "property":{"id":"5","code":"temp_set","property":{"type":"value","min":0,"max":255,"scale":1,"step":1,"unit":"℃"}}}""")
            .mapToDeviceConditionData("sceneLamp")
        assertEquals(DatapointType.DATAPOINT_TYPE_VALUE, value.datapointType)
        assertEquals(5L, value.datapointId)
        assertEquals("temp_set", value.datapointCode)
        assertEquals(ValueTypeData(0, listOf("<" to true, "==" to false, ">" to false), "℃", 0, 1, 255, 1), value.valueTypeData)

        // A string dp becomes a single option keyed by its property id "6", labelled with the
        // entity name and not checked.
        val string = detail("""{"id":14,"entityType":1,"entityName":"Name","property":{"id":"6","property":{"type":"string"}}}""")
            .mapToDeviceConditionData("sceneLamp")
        assertEquals(listOf(OtherTypeData("6", "Name", false)), string.otherTypeData)

        // A duration condition offers each range twice, the second time as the "all" item.
        val duration = detail("""{"id":15,"entityType":13,"entityName":"On for","condCalExtraInfo":{"calType":"duration"},
            "property":{"id":"1","property":{"type":"bool"}},"valueRangeJson":[[true,"On"]]}""")
            .mapToDeviceConditionData("sceneLamp")
        // For this duration condition, the dp id is the detail id 15. In the value case above, the
        // dp id came from the property id.
        assertEquals(15L, duration.datapointId)
        assertEquals(listOf(OtherTypeData("true", "On", false), OtherTypeData("true", "On", false, true)), duration.otherTypeData)

        // "gone" has no entry in structElementJson and does not appear in the result. The other
        // two properties take their names, ranges and operators from that JSON and their limits
        // from typeSpec.
        val struct = detail("""{"id":16,"entityType":1,"entityName":"Scene","property":{"id":"8","property":{"type":"struct",
            "properties":{"mode":{"id":2,"typeSpec":{"type":"enum"}},"level":{"id":1,"typeSpec":{"type":"value","min":1,"max":10,"step":1,"unit":"%"}},
            "gone":{"id":3,"typeSpec":{"type":"bool"}}}}},
            "structElementJson":{"mode":{"name":"Mode","range":[["a","A"],["b","B"]]},"level":{"name":"Level","operators":"[\">\"]"}}}""")
            .mapToDeviceConditionData("sceneLamp")
        val properties = struct.structTypeData!!.properties
        assertEquals(listOf("level", "mode"), properties.map { it.basicData.propertyKey })
        assertEquals("Level", properties[0].basicData.propertyOption)
        assertEquals(10, properties[0].valueData!!.max)
        assertEquals(listOf(">" to true), properties[0].valueData!!.operators)
        assertEquals(listOf("a", "b"), properties[1].optionsData!!.propertyValues!!.map { it.propertyValueKey })

        // An action's value dp keeps its range, scale and unit, and starts at the scene's stored value.
        val function = JSON.parseObject("""{"id":8,"functionName":"Set","functionType":0,"dataPoints":[{"id":80,"dpId":2,
            "dpName":"Level","editable":true,"dpProperty":"{\"type\":\"value\",\"min\":0,\"max\":255,\"scale\":1,\"step\":5,\"unit\":\"℃\"}"}]}""",
            ActionDeviceDataPointList::class.java)
        // The scene's stored value 200 for dp "2" becomes the range's current value key in the
        // assertion below.
        val scene = SceneAction().apply { executorProperty = mapOf("2" to 200) }
        val bean = function.mapToDeviceActionData("sceneLamp", "sceneLamp", DeviceType.COMMON_DEVICE, scene)!!
        val range = bean.deviceActionDataList[0].dpValueTypeData
        assertEquals(listOf(0, 255, 1, 5, "℃", 200), listOf(range.min, range.max, range.scale, range.step, range.unit, range.currentValueKey))
        assertTrue(bean.isHasEdit)
        assertEquals(DatapointType.DATAPOINT_TYPE_VALUE, bean.deviceActionDataList[0].datapointType)
        // A struct dp in an action keeps its own type.
        val structAction = JSON.parseObject("""{"id":9,"functionType":0,"dataPoints":[{"id":90,"dpId":8,"editable":true,
            "dpProperty":"{\"type\":\"struct\"}"}]}""", ActionDeviceDataPointList::class.java)
            .mapToDeviceActionData("sceneLamp", "sceneLamp", DeviceType.COMMON_DEVICE)!!
        assertEquals(DatapointType.DATAPOINT_TYPE_STRUCT, structAction.deviceActionDataList[0].datapointType)
    }

    @Test
    fun pluggedExecutionRunsTheAppsExecutor() {
        val rule = LinkageRuleBase().apply { id = "r1" }
        // No executor has been installed yet at this point, so execution throws.
        assertThrows(RuntimeException::class.java) { execute(rule) }
        val heard = mutableListOf<String?>()
        PlugSceneExecute.instance.setUp(object : ISceneExecute {
            override suspend fun executeManual(rule: ILinkageRule): PlugSceneExecuteStatus {
                heard.add(rule.id())
                return PlugSceneExecuteStatus.SUCCESS
            }
        })
        assertEquals(PlugSceneExecuteStatus.SUCCESS, execute(rule))
        assertEquals(listOf("r1"), heard)
    }

    /**
     * Runs the suspend call to completion through startCoroutine and keeps the outcome. This works
     * only when the call finishes without suspending; otherwise result is still null and the !!
     * throws.
     */
    private fun execute(rule: ILinkageRule): PlugSceneExecuteStatus {
        var result: Result<PlugSceneExecuteStatus>? = null
        suspend { PlugSceneExecute.instance.execute(rule) }
            .startCoroutine(Continuation(EmptyCoroutineContext) { result = it })
        // getOrThrow rethrows a failure from the executor, which is how assertThrows sees it
        // above.
        return result!!.getOrThrow()
    }

    @Test
    fun attributeFlagsAndMatterColourTemperature() {
        // Bits 4, 32 and 1024 are set, so their total is 1060. Three flag checks read true and the
        // other three read false.
        val attr = AttributeParse(4 or 32 or 1024)
        assertTrue(attr.isStickyOnTop())
        assertTrue(attr.hasPreCondition())
        assertTrue(attr.isNewLocalScene())
        assertFalse(attr.isBoundForPanel())
        assertFalse(attr.isBoundForWifiPanel())
        assertFalse(attr.isLocalLinkage())

        // Dp 3 of sceneLamp is mapped to "temp" in loadDevice, so it passes. Dp 2 on the same
        // device fails, and so does the same dp on a device that is not cached.
        val temp = valueDp(3, null).apply { datapointCode = "color_temp_control" }
        assertTrue(temp.isMatterColorTempDp())
        assertFalse(valueDp(2, null).apply { datapointCode = "color_temp_control" }.isMatterColorTempDp())
        assertFalse(temp.copy(deviceId = "unknown").apply { datapointCode = "color_temp_control" }.isMatterColorTempDp())
    }

    @Test
    fun sceneDataWithoutPropertyIntegerTimesOrFilteredTogglesMaps() {
        // A detail with no property still maps, leaving the dp code null.
        val weather = detail("""{"id":17,"entityType":3,"entityName":"Weather"}""").mapToDeviceConditionData("sceneLamp")
        assertNull(weather.datapointCode)
        // The integer values 5 and 60 in the map come back as Long fields.
        val extra = com.calverex.smart.scene.model.condition.ConditionExtraInfo
            .createFromMap(mapOf("timeWindow" to 5, "maxSeconds" to 60, "cityName" to "Paris"))
        assertEquals(listOf(5L, 60L, "Paris"), listOf(extra.timeWindow, extra.maxSeconds, extra.cityName))
        // The stored value is preselected among the entries left after the toggle is filtered out.
        val mode = JSON.parseObject("""{"id":4,"functionType":0,"dataPoints":[{"id":40,"dpId":4,"editable":true,
            "dpProperty":"{\"type\":\"enum\"}","valueRangeJson":"[[\"toggle\",\"T\"],[\"white\",\"W\"],[\"colour\",\"C\"]]"}]}""",
            ActionDeviceDataPointList::class.java).mapToDeviceActionData("sceneLamp", "sceneLamp", DeviceType.COMMON_DEVICE,
            SceneAction().apply { executorProperty = mapOf("4" to "colour") }) { true }!!.deviceActionDataList[0].dpEnumTypeData
        // currentIndex points into the valueKey list after "toggle" has been removed, so with
        // white and colour left it is 1.
        assertEquals("colour", mode.valueKey[mode.currentIndex])
    }
}
