/*
 * Tests the SDK's data-point parsers against a small lighting home loaded from JSON. loadHome()
 * starts the SDK and fills the device plug-in's caches in order: the product schema, its
 * standard-function config and then the device that uses them. The tests then fetch parsers from
 * IAppDpParserPlugin by device or group id. find() and ids() pick parsers out of the lists a
 * device parser returns. Together the tests cover parser grouping and typing, display text,
 * command building, per-id caching and removal.
 */
package device.dp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.dp.parser.api.IBoolDp;
import com.calverex.smart.dp.parser.api.IDeviceDpParser;
import com.calverex.smart.dp.parser.api.IDpParser;
import com.calverex.smart.dp.parser.api.IEnumDp;
import com.calverex.smart.dp.parser.api.ILightDp;
import com.calverex.smart.dp.parser.api.INumDp;
import com.calverex.smart.dp.parser.api.ISwitch;
import com.calverex.smart.dp.parser.api.IStringDp;
import com.calverex.smart.interior.api.IAppDpParserPlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DpParserTest {

    /**
     * A light product with six data points: 1 bool power, 2 enum mode, 3 brightness 10..1000
     * marked as percent input in schemaExt, 5 and 6 strings, and 7 read-only temperature with
     * scale 1 and unit C. Its shortcut marks 1 as the switch, lists 3 and 7 for display and 1, 2,
     * 5 and 6 for quick operation, and holds only some display messages, so the other messages
     * fall back to their keys.
     */
    private static final String PRODUCT = "{\"id\":\"pLight\",\"productVer\":\"1.0\",\"schemaInfo\":{"
            + "\"schemaExt\":\"[{\\\"id\\\":3,\\\"inputType\\\":\\\"percent\\\"}]\",\"schemaMap\":{"
            + "\"1\":{\"id\":\"1\",\"code\":\"switch_led\",\"name\":\"Power\",\"mode\":\"rw\",\"schemaType\":\"bool\"},"
            + "\"2\":{\"id\":\"2\",\"code\":\"work_mode\",\"name\":\"Mode\",\"mode\":\"rw\",\"schemaType\":\"enum\",\"property\":\"{\\\"range\\\":[\\\"white\\\",\\\"colour\\\",\\\"scene\\\"]}\"},"
            + "\"3\":{\"id\":\"3\",\"code\":\"bright_value\",\"name\":\"Brightness\",\"mode\":\"rw\",\"schemaType\":\"value\",\"property\":\"{\\\"min\\\":10,\\\"max\\\":1000,\\\"scale\\\":0,\\\"step\\\":1}\"},"
            + "\"5\":{\"id\":\"5\",\"code\":\"colour_data\",\"name\":\"Colour\",\"mode\":\"rw\",\"schemaType\":\"string\",\"property\":\"{\\\"maxlen\\\":255}\"},"
            + "\"6\":{\"id\":\"6\",\"code\":\"remark\",\"name\":\"Remark\",\"mode\":\"rw\",\"schemaType\":\"string\",\"property\":\"{\\\"maxlen\\\":20}\"},"
            + "\"7\":{\"id\":\"7\",\"code\":\"temp_current\",\"name\":\"Temperature\",\"mode\":\"ro\",\"schemaType\":\"value\",\"property\":\"{\\\"min\\\":0,\\\"max\\\":500,\\\"scale\\\":1,\\\"unit\\\":\\\"C\\\"}\"}}},"
            + "\"shortcut\":{\"switchDp\":1,\"displayDps\":[\"3\",\"7\"],\"quickOpDps\":[\"1\",\"2\",\"5\",\"6\"],\"displayMsgs\":{"
            + "\"dp_switch_led_on\":\"On\",\"quickop_dp_switch_led_on\":\"Turn on\",\"dp_work_mode_colour\":\"Colour mode\","
            + "\"quickop_dp_work_mode_white\":\"White\"}}}";
    /**
     * Binds dp 5 to the standard colour_data_v2 function. It also gives remark a strategy template
     * whose text and echo slots map to dps 6 and 9; dp 9 is not in the schema.
     */
    private static final String STANDARD = "[{\"productId\":\"pLight\",\"functionSchemaList\":["
            + "{\"standardCode\":\"colour_data_v2\",\"strategyValue\":\"{\\\"hsv\\\":\\\"$\\\"}\",\"relationDpIdMaps\":{\"hsv\":5}},"
            + "{\"standardCode\":\"remark\",\"strategyValue\":\"{\\\"text\\\":\\\"$\\\",\\\"echo\\\":\\\"$\\\"}\",\"relationDpIdMaps\":{\"text\":6,\"echo\":9}}]}]";
    /**
     * The device's current values: power on, colour mode, brightness 505, hue 240 at full
     * saturation and value, remark "hi" and raw temperature 235.
     */
    private static final String DEVICE = "[{\"devId\":\"light1\",\"name\":\"Light\",\"productId\":\"pLight\",\"productVer\":\"1.0\","
            + "\"dps\":{\"1\":true,\"2\":\"colour\",\"3\":505,\"5\":\"00f003e803e8\",\"6\":\"hi\",\"7\":235}}]";

    private IAppDpParserPlugin parsers;

    @Before
    public void loadHome() {
        // The product and its standard config are put in the cache before the device list that
        // refers to pLight 1.0.
        ThingSmartSdk.init(RuntimeEnvironment.getApplication());
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        devices.getThingSmartDeviceInstance().addProductList(List.of(JSON.parseObject(PRODUCT, ProductBean.class)));
        devices.getThingSmartDeviceInstance().putStandardProductConfig(JSON.parseArray(STANDARD, ProductStandardConfig.class));
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(DEVICE, DeviceRespBean.class));
        parsers = PluginManager.service(IAppDpParserPlugin.class);
    }

    /**
     * Returns the first parser whose dp id matches, cast to type. A wrong type throws
     * ClassCastException, and a missing id fails the test with an AssertionError.
     */
    private static <T> T find(List<IDpParser<?>> list, String dpId, Class<T> type) {
        for (IDpParser<?> parser : list) {
            if (parser.getDpId().equals(dpId)) {
                return type.cast(parser);
            }
        }
        throw new AssertionError("no dp " + dpId);
    }

    private static List<String> ids(List<IDpParser<?>> list) {
        List<String> ids = new ArrayList<>();
        for (IDpParser<?> parser : list) {
            // Each entry is written as "id:type", so one list comparison checks the order, the ids
            // and the parser types together.
            ids.add(parser.getDpId() + ":" + parser.getType());
        }
        return ids;
    }

    @Test
    public void deviceParserGroupsTypedDps() throws Exception {
        IDeviceDpParser parser = parsers.getParser("light1");
        // One parser for each of the six schema entries.
        assertEquals(6, parser.getAllDp().size());
        // Looking up as Object avoids a cast failure, so instanceof decides whether the assertion
        // passes.
        assertTrue(find(parser.getAllDp(), "1", Object.class) instanceof IBoolDp);
        assertTrue(find(parser.getAllDp(), "2", Object.class) instanceof IEnumDp);
        assertTrue(find(parser.getAllDp(), "6", Object.class) instanceof IStringDp);
        // The display list follows the shortcut's displayDps order, 3 then 7, both of value type.
        assertEquals(List.of("3:value", "7:value"), ids(parser.getDisplayDp()));
        assertEquals(List.of("1:bool", "2:enum", "5:string", "6:string"), ids(parser.getOperableDp()));
        // Dp 5 has schema type string but must also be a light parser, which the test expects from
        // its colour_data_v2 binding.
        assertTrue(find(parser.getOperableDp(), "5", Object.class) instanceof ILightDp);

        ISwitch power = parser.getSwitchDp();
        assertEquals(ISwitch.SWITCH_STATUS_ON, power.getSwitchStatus());
        assertEquals(List.of("1"), power.getSwitchDpIds());
        // The switch command is a JSON object mapping dp id 1 to the requested state.
        assertEquals("{\"1\":false}", power.getCommands(false));
        // Parsers are cached per device id, so a second lookup returns the same instance.
        assertSame(parser, parsers.getParser("light1"));
    }

    @Test
    public void parsersShowStatusAndBuildCommands() throws Exception {
        IDeviceDpParser parser = parsers.getParser("light1");

        IBoolDp power = find(parser.getOperableDp(), "1", IBoolDp.class);
        // The current value is true, so the message under dp_switch_led_on is shown, and the
        // quick-op message under quickop_dp_switch_led_on.
        assertEquals("On", power.getDisplayStatus());
        assertEquals("Turn on", power.getDisplayStatusForQuickOp());
        // There is no message for off, so the method returns its key.
        assertEquals("quickop_dp_switch_led_off", power.getDisplayMessageForStatus(false));
        assertEquals("{\"1\":false}", power.getCommands(!power.getValue()));

        IEnumDp mode = find(parser.getOperableDp(), "2", IEnumDp.class);
        assertEquals("Colour mode", mode.getDisplayStatus());
        // Only white has a quick-op message; colour and scene fall back to their keys.
        assertEquals(List.of("White", "quickop_dp_work_mode_colour", "quickop_dp_work_mode_scene"), mode.getNames());
        // The next mode after the current one, wrapping at the end: colour is index 1, (1+1)%3 = 2
        // gives scene, and from scene the modulo wraps to white.
        String next = mode.getRange().get((mode.getRange().indexOf(mode.getValue()) + 1) % mode.getRange().size());
        assertEquals("{\"2\":\"scene\"}", mode.getCommands(next));

        INumDp bright = find(parser.getDisplayDp(), "3", INumDp.class);
        // Percent input maps the raw value onto min..max: (505-10)/(1000-10) = 495/990 gives 50%.
        assertEquals("50%", bright.getDisplayStatus());
        // Commands carry the raw value, not a percent.
        assertEquals("{\"3\":700}", bright.getCommands(700));
        // Scale 1 divides by ten: 235 becomes 23.5, followed by the unit C.
        assertEquals("23.5C", find(parser.getDisplayDp(), "7", INumDp.class).getDisplayStatus());

        ILightDp colour = find(parser.getOperableDp(), "5", ILightDp.class);
        assertTrue(colour.isNewColorData());
        // Hue is the first of the three four-hex-digit fields: 00f0 is 240.
        assertEquals(240f, colour.getColorCurrent()[0], 0f);
        assertEquals("Blue", colour.getLightColorDesc(RuntimeEnvironment.getApplication()));
        // The expected string is the int array as three four-hex-digit fields: 180 is 00b4, 1000
        // is 03e8 and 100 is 0064.
        assertEquals("00b403e80064", colour.getStringColorHSV(new float[]{180f, 1f, 0.1f}, new int[]{180, 1000, 100}));
        assertEquals("{\"5\":\"00b403e80064\"}", colour.getCommands("00b403e80064"));

        IStringDp remark = find(parser.getOperableDp(), "6", IStringDp.class);
        // The remark strategy puts the value in both mapped slots, so the command sets dp 6 and dp
        // 9 to "yo". Copying it into a HashMap makes equality ignore the parsed map's class.
        assertEquals(Map.of("6", "yo", "9", "yo"), new HashMap<>(JSON.parseObject(remark.getCommands("yo"))));
    }

    @Test
    public void groupParserAndRemoval() {
        IThingGroupPlugin groups = PluginManager.service(IThingGroupPlugin.class);
        // Group 77 covers light1 with its own dps: power off and brightness 10.
        groups.getGroupCacheInstance().addGroupList(List.of(JSON.parseObject(
                "{\"id\":77,\"name\":\"Lights\",\"productId\":\"pLight\",\"productVer\":\"1.0\",\"devIds\":[\"light1\"],"
                        + "\"dps\":{\"1\":false,\"3\":10}}", GroupRespBean.class)));
        // update() builds a parser from the group bean and caches it under the group id as a
        // string, "77".
        IDeviceDpParser group = parsers.update(groups.getGroupCacheInstance().getGroupBean(77));
        assertEquals(false, find(group.getAllDp(), "1", IBoolDp.class).getValue());
        // The group's own power value is off, so its switch reports off even though light1 itself
        // is on.
        assertEquals(ISwitch.SWITCH_STATUS_OFF, group.getSwitchDp().getSwitchStatus());
        assertSame(group, parsers.getParser("77"));

        IDeviceDpParser device = parsers.getParser("light1");
        // Removal drops the cached parsers, so later lookups must not return the old instances; an
        // id that was never loaded gives null.
        parsers.remove("light1");
        parsers.removeAll(List.of("77"));
        assertNotSame(device, parsers.getParser("light1"));
        assertNotSame(group, parsers.getParser("77"));
        assertNull(parsers.getParser("nothing-known"));
    }

    @Test
    public void strategyCommandsKeepQuotedText() throws Exception {
        IStringDp remark = find(parsers.getParser("light1").getOperableDp(), "6", IStringDp.class);
        // Quotes and a backslash put into the strategy template must come back unchanged after the
        // command is parsed as JSON.
        assertEquals("say \"hi\" \\o/", JSON.parseObject(remark.getCommands("say \"hi\" \\o/")).getString("9"));
    }
}
