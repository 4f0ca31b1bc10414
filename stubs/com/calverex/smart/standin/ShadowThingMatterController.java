/*
 * Stand-in for the native DP engine of ThingMatterController (libCHIPController), as a Robolectric
 * shadow listed in the tests' robolectric.properties. It does the engine's work in Java: a product's
 * engine file maps data points to cluster attributes and commands, dps sent are turned into commands
 * or attribute writes on the device behind the session pointer, and attribute changes of subscribed
 * devices are turned back into dps reported to the registered callback.
 *
 * Engine file (JSON): {"dps": [{"dpId": 1, "endpoint": 1, "cluster": 6, "attribute": 0,
 *                              "commands": {"1": 1, "0": 0}}]}
 * A dp value found in "commands" invokes that command id; any other value is written to the attribute.
 */
package com.calverex.smart.standin;

import chip.devicecontroller.ChipDeviceController;
import chip.devicecontroller.model.ChipAttributePath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.api.ThingMatterReportCallback;
import com.calverex.sdk.matter.control.ThingMatterController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

@Implements(ThingMatterController.class)
public class ShadowThingMatterController {
    private static final AtomicLong HANDLES = new AtomicLong(1);
    private static final Map<Long, ThingMatterReportCallback> CALLBACKS = new ConcurrentHashMap<>();
    private static final Map<String, JSONArray> PRODUCTS = new ConcurrentHashMap<>();
    private static final Map<Long, BiConsumer<ChipAttributePath, Object>> WATCHERS = new ConcurrentHashMap<>();
    private static volatile long listener;

    @Implementation
    protected int initThingMatterEngine() {
        return 0;
    }

    @Implementation
    protected String getEngineVersion() {
        return "java-standin-1";
    }

    @Implementation
    protected long newReportCallback(ThingMatterReportCallback reportCallback) {
        long handle = HANDLES.getAndIncrement();
        CALLBACKS.put(handle, reportCallback);
        return handle;
    }

    @Implementation
    protected void deleteReportCallback(long handle) {
        CALLBACKS.remove(handle);
    }

    @Implementation
    protected int setDpReportListener(long handle) {
        if (!CALLBACKS.containsKey(handle)) {
            return -1;
        }
        listener = handle;
        return 0;
    }

    @Implementation
    protected int setProductEngineJson(String fileKey, String jsonPath) {
        try {
            JSONObject product = JSON.parseObject(new String(Files.readAllBytes(Paths.get(jsonPath)), StandardCharsets.UTF_8));
            JSONArray dps = product == null ? null : product.getJSONArray("dps");
            if (dps == null) {
                return -2;
            }
            PRODUCTS.put(fileKey, dps);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected String getScopedNodeId(long devicePointer) {
        MatterDeviceStandIn device = ChipDeviceController.deviceOf(devicePointer);
        if (device == null) {
            return null;
        }
        long nodeId = device.nodeIdFor(ChipDeviceController.fabricIndexOf(devicePointer));
        return "1:" + String.format("%016X", nodeId);
    }

    /** Writes the active token to the device behind the session pointer: 0 when written. */
    @Implementation
    protected int writeActiveToken(long devicePointer, String token) {
        MatterDeviceStandIn device = ChipDeviceController.deviceOf(devicePointer);
        if (device == null) {
            return -1;
        }
        device.activeToken = token;
        return 0;
    }

    @Implementation
    protected long getFabricIdByIndex(long deviceControllerPtr, int fabricIndex) {
        ChipDeviceController controller = ChipDeviceController.byPointer(deviceControllerPtr);
        return controller == null || fabricIndex != controller.getFabricIndex() ? -1 : controller.getControllerFabricId();
    }

    @Implementation
    protected boolean containsOnOff(String fileKey, String scopedNodeId) {
        JSONArray dps = PRODUCTS.get(fileKey);
        if (dps != null) {
            for (int i = 0; i < dps.size(); i++) {
                if (dps.getJSONObject(i).getLongValue("cluster") == MatterDeviceStandIn.ON_OFF) {
                    return true;
                }
            }
        }
        return false;
    }

    private static ChipAttributePath pathOf(JSONObject m) {
        return ChipAttributePath.newInstance(m.getIntValue("endpoint"), m.getLongValue("cluster"), m.getLongValue("attribute"));
    }

    @Implementation
    protected int sendThingDps(String scopedNodeId, long devicePointer, String fileKey, String allPointJson) {
        JSONArray mapping = PRODUCTS.get(fileKey);
        MatterDeviceStandIn device = ChipDeviceController.deviceOf(devicePointer);
        if (mapping == null || device == null) {
            return mapping == null ? -2 : -3;
        }
        JSONArray points = JSON.parseArray(allPointJson);
        for (int i = 0; i < points.size(); i++) {
            JSONObject point = points.getJSONObject(i);
            JSONObject m = find(mapping, point.getIntValue("dpId"));
            if (m == null) {
                return -4;
            }
            Object value = point.get("dpValue");
            JSONObject commands = m.getJSONObject("commands");
            ChipAttributePath path = pathOf(m);
            boolean done = commands != null && commands.containsKey(String.valueOf(value))
                    ? device.invoke(path.getEndpointId(), path.getClusterId(), commands.getLongValue(String.valueOf(value)),
                            null, ChipDeviceController.fabricIndexOf(devicePointer))
                    : device.write(path, value);
            if (!done) {
                return -5;
            }
        }
        return 0;
    }

    @Implementation
    protected int subscribeMatterAttribute(long devicePointer, String fileKey, String scopedNodeId, String subEndpoint,
            boolean isBridge) {
        JSONArray mapping = PRODUCTS.get(fileKey);
        MatterDeviceStandIn device = ChipDeviceController.deviceOf(devicePointer);
        if (mapping == null || device == null) {
            return -1;
        }
        BiConsumer<ChipAttributePath, Object> watcher = (path, value) -> {
            for (int i = 0; i < mapping.size(); i++) {
                JSONObject m = mapping.getJSONObject(i);
                if (pathOf(m).equals(path)) {
                    report(scopedNodeId, m.getIntValue("dpId"), value);
                }
            }
        };
        BiConsumer<ChipAttributePath, Object> old = WATCHERS.put(devicePointer, watcher);
        if (old != null) {
            device.unwatch(old);
        }
        device.watch(watcher);
        // A subscription starts with a report of the current values, as Matter's priming report.
        return queryAll(devicePointer, fileKey, scopedNodeId);
    }

    @Implementation
    protected int queryAll(long devicePointer, String fileKey, String scopedNodeId) {
        JSONArray mapping = PRODUCTS.get(fileKey);
        MatterDeviceStandIn device = ChipDeviceController.deviceOf(devicePointer);
        if (mapping == null || device == null) {
            return -1;
        }
        for (int i = 0; i < mapping.size(); i++) {
            JSONObject m = mapping.getJSONObject(i);
            Object value = device.read(pathOf(m), ChipDeviceController.fabricIndexOf(devicePointer));
            if (value != null) {
                report(scopedNodeId, m.getIntValue("dpId"), value);
            }
        }
        return 0;
    }

    private static JSONObject find(JSONArray mapping, int dpId) {
        for (int i = 0; i < mapping.size(); i++) {
            if (mapping.getJSONObject(i).getIntValue("dpId") == dpId) {
                return mapping.getJSONObject(i);
            }
        }
        return null;
    }

    /** Reports one dp as the engine does: [{"dpId", "dpType", and dpBool, dpValue or dpStr}]. */
    private static void report(String scopedNodeId, int dpId, Object value) {
        ThingMatterReportCallback callback = CALLBACKS.get(listener);
        if (callback == null) {
            return;
        }
        JSONObject point = new JSONObject();
        point.put("dpId", dpId);
        if (value instanceof Boolean) {
            point.put("dpType", 0);
            point.put("dpBool", value);
        } else if (value instanceof Number) {
            point.put("dpType", 1);
            point.put("dpValue", value);
        } else {
            point.put("dpType", 2);
            point.put("dpStr", String.valueOf(value));
        }
        JSONArray points = new JSONArray();
        points.add(point);
        callback.onDpReport(scopedNodeId, points.toJSONString());
    }
}
