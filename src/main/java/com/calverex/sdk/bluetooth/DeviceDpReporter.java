/*
 * Holds one device's reporting state: its id, an on/off switch, and optional JSON dps that take
 * the place of the next report's typed values. reportDps picks the JSON dps or decodes the
 * response, then posts the delivery to the handler given at construction. The static report is
 * also used for mesh reports. Set the device id and enable the reporter first, because if either
 * is missing reportDps does nothing.
 */
package com.calverex.sdk.bluetooth;

import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.ble.core.bean.BLEDpBean;
import com.calverex.sdk.ble.core.bean.BLEDpResponseBean;
import com.calverex.sdk.ble.core.business.ModuleBusiness;
import com.calverex.sdk.device.DeviceCacheManager;
import com.calverex.smart.android.common.utils.HexUtil;
import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.android.mqtt.MqttMessageBean;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Hands the data points a device reported over BLE to the device cache, which updates the
 * device's dps and tells its listeners, as for a report that came over MQTT (protocol 4).
 * Without JSON dps, the dps are read from the report's typed values (type codes as
 * DpsParseHelper writes them: raw 0, bool 1, value 2, string 3, enum 4).
 */
public class DeviceDpReporter {
    static final int PROTOCOL_DP_REPORT = 4;

    private final Handler handler;
    private String devId;
    private boolean enabled;
    private JSONObject dps;
    private Map<String, Long> dpTimestamps;

    public DeviceDpReporter(Handler handler) {
        this.handler = handler;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDps(JSONObject dps) {
        this.dps = dps;
    }

    public void setDpTimestamps(Map<String, Long> dpTimestamps) {
        this.dpTimestamps = dpTimestamps;
    }

    public void reportDps(int type, int seq, int flag, BLEDpResponseBean response, boolean fromCache) {
        if (!enabled || devId == null) {
            return;
        }
        // Preset JSON dps serve one report only and are then cleared, so the next report decodes
        // its own values.
        JSONObject values = dps != null ? dps : decode(response);
        dps = null;
        // The id is read now, so a later setDevId does not change a report already posted.
        String id = devId;
        handler.post(() -> report(id, values));
    }

    static void report(String devId, JSONObject dps) {
        JSONObject data = new JSONObject();
        data.put("devId", devId);
        data.put("dps", dps);
        // Packaged as a protocol-4 message {devId, dps} so the cache handles it as it would an
        // MQTT dp report.
        DeviceCacheManager.getInstance().onMessageReceived(new MqttMessageBean(PROTOCOL_DP_REPORT, data, null, false));
    }

    private JSONObject decode(BLEDpResponseBean response) {
        JSONObject values = new JSONObject();
        // The schema matters only for enums; without it an enum stays its index.
        DeviceBean device = ModuleBusiness.getDeviceBean(devId);
        Map<String, SchemaBean> schema = device == null ? null : device.getSchemaMap();
        // A missing response or dp list gives an empty object, which is still posted.
        if (response == null || response.dpList == null) {
            return values;
        }
        for (BLEDpBean dp : response.dpList) {
            String id = String.valueOf(dp.id);
            switch (dp.type) {
                case 1:
                    values.put(id, dp.data[0] != 0);
                    break;
                case 2:
                    // Read as a big-endian 4-byte int, which needs at least four data bytes: 00 00
                    // 01 2c gives 300.
                    values.put(id, ByteBuffer.wrap(dp.data).getInt());
                    break;
                case 3:
                    values.put(id, new String(dp.data, StandardCharsets.UTF_8));
                    break;
                case 4:
                    SchemaBean bean = schema == null ? null : schema.get(id);
                    JSONObject property = bean == null ? null : JSON.parseObject(bean.property);
                    // The enum index is the first byte. With range ["low","mid","high"], byte 01
                    // gives "mid", and an index past the range or a missing range keeps the
                    // number.
                    int index = dp.data[0] & 0xFF;
                    values.put(id, property == null || property.getJSONArray("range") == null
                            || index >= property.getJSONArray("range").size() ? index : property.getJSONArray("range").get(index));
                    break;
                default:
                    // Raw and any other type code are sent as hex text.
                    values.put(id, HexUtil.bytesToHexString(dp.data));
            }
        }
        return values;
    }
}
