package com.calverex.sdk.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.bluetooth.DpQueryCommand;
import com.calverex.sdk.bluetooth.MeshCommand;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.sigmesh.parse.ThingSigMeshParser;
import com.calverex.sdk.sigmesh.provisioner.GenericOnOffStatus;
import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.interior.api.IThingBlueMeshPlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.testing.CloudRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SigMeshTest {

    @Rule
    public final CloudRule rule = new CloudRule();

    static final String DEVICES = "[{\"devId\":\"sw\",\"productId\":\"pSig\",\"productVer\":\"1.0\",\"meshId\":\"s1\",\"nodeId\":\"0010\",\"dps\":{}}]";
    static final String PRODUCTS = "[{\"id\":\"pSig\",\"productVer\":\"1.0\",\"schemaInfo\":{\"schemaMap\":{"
            + "\"20\":{\"id\":\"20\",\"code\":\"switch_led\",\"type\":\"obj\",\"schemaType\":\"bool\"},"
            + "\"1\":{\"id\":\"1\",\"code\":\"switch_1\",\"type\":\"obj\",\"schemaType\":\"bool\"},"
            + "\"2\":{\"id\":\"2\",\"code\":\"switch_2\",\"type\":\"obj\",\"schemaType\":\"bool\"},"
            + "\"22\":{\"id\":\"22\",\"code\":\"bright_value\",\"type\":\"obj\",\"schemaType\":\"value\"}}}}]";

    @Test
    public void commandsFromDpsAndStatusIntoTheCache() {
        IThingDevicePlugin devices = PluginManager.service(IThingDevicePlugin.class);
        devices.getThingSmartDeviceInstance().addProductList(JSON.parseArray(PRODUCTS, ProductBean.class));
        devices.getThingSmartDeviceInstance().addDevList(JSON.parseArray(DEVICES, DeviceRespBean.class));
        SigMeshDevice mesh = (SigMeshDevice) PluginManager.service(IThingBlueMeshPlugin.class).newSigMeshDeviceInstance("s1");
        ThingSigMeshParser parser = mesh.parser();
        Map<String, SchemaBean> schema = devices.getDevListCacheManager().getDev("sw").getSchemaMap();

        // switch_led and switch_1 both sit on element 0: each present one is queried.
        Set<List<String>> queried = new HashSet<>();
        for (MeshCommand command : parser.buildDefaultSwitchCommands(schema, true)) {
            queried.add(((DpQueryCommand) command).getDpIds());
        }
        assertEquals(Set.of(List.of("20"), List.of("1")), queried);

        List<MeshCommand> onOff = parser.buildSwitchCommands("{\"2\":true,\"22\":500}", schema, true, false);
        assertEquals(1, onOff.size());
        assertEquals(0x8202, onOff.get(0).getOpcode());
        assertEquals(1, onOff.get(0).getElementIndex());
        assertEquals(1, onOff.get(0).getPayload()[0]);

        MeshCommand set = parser.createCommandByCode("bright_value", 500, schema, false, false);
        assertArrayEquals(new byte[]{22, 2, 4, 0, 0, 1, (byte) 0xf4}, set.getPayload());

        // Element 1 of node 0010 turning on is switch_2, merged into the cache by dp id.
        assertEquals("{\"2\":true}", parser.buildReportJson("s1", new GenericOnOffStatus(0x0011, false, true)));
        assertEquals(true, devices.getDevListCacheManager().getDev("sw").getDps().get("2"));
    }

    @Test
    public void elementZeroIsQueriedWhicheverSwitchCodeTheSchemaHas() {
        for (String code : List.of("switch", "switch_led", "switch_1")) {
            SchemaBean bean = new SchemaBean();
            bean.code = code;
            MeshCommand query = ThingSigMeshParser.createCommandForIndex(0, new java.util.HashMap<>(Map.of("20", bean)), true);
            assertEquals(code, List.of("20"), ((DpQueryCommand) query).getDpIds());
        }
    }
}
