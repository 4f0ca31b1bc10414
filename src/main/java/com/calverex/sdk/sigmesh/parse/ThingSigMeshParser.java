/*
 * Converts data-point (dp) values into SIG mesh commands and turns incoming mesh status messages
 * back into dp JSON. Two static tables, filled in the static block, give each switch-like dp code
 * its alias and its element index, and both the command builders and the report path read them. On
 * the way out, id-keyed dps are rewritten to code keys: switch codes become on/off or query
 * commands per element, and other codes become DpCommandBean lists wrapped in set or publish
 * commands. On the way in, a status message's source address yields the node id and element index,
 * which select the dp code, and the value is merged into the cached sub-device dps. Set meshId
 * before calling anything that draws a transaction id or reads the mesh app key or config.
 */
package com.calverex.sdk.sigmesh.parse;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.calverex.sdk.bluetooth.DirectOnOffCommand;
import com.calverex.sdk.bluetooth.DpPublishCommand;
import com.calverex.sdk.bluetooth.DpQueryCommand;
import com.calverex.sdk.bluetooth.DpSchemaUtils;
import com.calverex.sdk.bluetooth.DpSetCommand;
import com.calverex.sdk.bluetooth.EmptyCommand;
import com.calverex.sdk.bluetooth.LongDpPublishCommand;
import com.calverex.sdk.bluetooth.MeshCommand;
import com.calverex.sdk.bluetooth.MeshConfigProvider;
import com.calverex.sdk.bluetooth.MeshHexUtils;
import com.calverex.sdk.bluetooth.MeshStatusMessage;
import com.calverex.sdk.bluetooth.MeshTransactionManager;
import com.calverex.sdk.bluetooth.OnOffCommand;
import com.calverex.sdk.bluetooth.OnOffGetCommand;
import com.calverex.sdk.bluetooth.SigMeshCacheManager;
import com.calverex.sdk.bluetooth.SigMeshDpParser;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.sigmesh.bean.DpCommandBean;
import com.calverex.sdk.sigmesh.provisioner.GenericOnOffStatus;
import com.calverex.sdk.sigmesh.provisioner.HeartBeatStatus;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.android.device.enums.DataTypeEnum;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ThingSigMeshParser implements SigMeshDpParser {
    /**
     * Maps a dp code to its alias. All nine entries map to "switch". It is a HashMap, so iteration
     * follows hash order, and that order decides which code wins wherever the first match is
     * taken.
     */
    public static final Map<String, String> dpCodeAliases = new HashMap();
    /**
     * Element index for each switch code. switch, switch_led and switch_1 share element 0, and
     * switch_N for N from 2 to 7 is element N-1, so no code has index 7.
     */
    public static final Map<String, Integer> dpCodeIndexes = new HashMap();
    public static final String logTag = "ThingSigMeshParser";
    public static final String switchDpCode = "switch";
    /**
     * Read by createSwitchCommand and createPublishCommand to draw transaction ids, the app key
     * and the mesh config.
     */
    public String meshId;

    /**
     * Keys of the map returned by buildResultMap.
     */
    public enum Result {
        DpId,
        DpCommandBean
    }

    /**
     * Rewrites id-keyed dps to code keys through the schema and parses them into a LinkedHashMap,
     * so commands follow the input order. Only codes whose alias is "switch" produce commands; all
     * others are ignored. A value must be a Boolean or null. Example: {"1":true,"2":null} with dp
     * 1 as switch_1 and dp 2 as switch_2 gives an on/off command for element 0 and a query command
     * for element 1.
     */
    @Override
    public List<MeshCommand> buildSwitchCommands(String dps, Map<String, SchemaBean> schema, boolean publish, boolean query) {
        List<MeshCommand> commands = new ArrayList<>();
        for (Map.Entry<String, Object> entry : JSON.parseObject(DpSchemaUtils.idDpsToCodeDps(schema, dps), new TypeReference<LinkedHashMap<String, Object>>() {
        }).entrySet()) {
            String key = entry.getKey();
            if (TextUtils.equals(dpCodeAliases.get(key), switchDpCode)) {
                int index = dpCodeIndexes.containsKey(key) ? dpCodeIndexes.get(key) : 0;
                if (entry.getValue() != null) {
                    commands.add(createSwitchCommand((Boolean) entry.getValue(), publish, index));
                } else {
                    commands.add(createCommandForIndex(index, schema, query));
                }
            }
        }
        return commands;
    }

    /**
     * Always returns exactly one command, for element 0: a dp query when query is set and the
     * schema has a matching code, otherwise an OnOffGetCommand or an EmptyCommand, as chosen by
     * createCommandForIndex.
     */
    @Override
    public List<MeshCommand> buildDefaultCommands(Map<String, SchemaBean> schema, boolean query) {
        List<MeshCommand> commands = new ArrayList<>();
        commands.add(createCommandForIndex(0, schema, query));
        return commands;
    }

    /**
     * Returns the top-level keys of the JSON object in parse order. Any exception, including
     * unparseable or null input, is caught and logged, and the ids collected so far are returned,
     * which may be an empty list.
     */
    public static List<String> parseDpIds(String dps) {
        L.i(logTag, "transformDpToDpList:dps:" + dps);
        List<String> dpIds = new ArrayList<>();
        try {
            for (Map.Entry<String, Object> entry : JSON.parseObject(dps).entrySet()) {
                if (entry != null) {
                    String key = entry.getKey();
                    dpIds.add(key);
                    L.i(logTag, "transformDpToDpList:dpId:" + key);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dpIds;
    }

    /**
     * Each call takes a fresh transaction id from the mesh's counter, so build one command per
     * send. publish picks OnOffCommand over DirectOnOffCommand.
     */
    public MeshCommand createSwitchCommand(boolean onOff, boolean publish, int elementIndex) {
        if (publish) {
            OnOffCommand onOffCommand = new OnOffCommand(onOff, MeshTransactionManager.getInstance().nextTransactionId(this.meshId));
            onOffCommand.setElementIndex(elementIndex);
            return onOffCommand;
        }
        DirectOnOffCommand directOnOffCommand = new DirectOnOffCommand(onOff, MeshTransactionManager.getInstance().nextTransactionId(this.meshId));
        directOnOffCommand.setElementIndex(elementIndex);
        return directOnOffCommand;
    }

    /**
     * Without query or without a schema, this returns an OnOffGetCommand addressed to element i
     * and never looks at the tables.
     */
    public static MeshCommand createCommandForIndex(int i, Map<String, SchemaBean> schema, boolean query) {
        if (!query || schema == null) {
            OnOffGetCommand onOffGetCommand = new OnOffGetCommand();
            onOffGetCommand.setElementIndex(i);
            return onOffGetCommand;
        }
        // Codes with index i are tried in hash order. For element 0 these are switch, switch_led
        // and switch_1. The first whose dp is in the schema is queried; if none is, the result
        // is EmptyCommand. An index with no code, such as 7 or
        // above, also gives EmptyCommand.
        indexLoop:
        for (Map.Entry<String, Integer> entry : dpCodeIndexes.entrySet()) {
            if (entry.getValue().intValue() == i) {
                for (Map.Entry<String, String> entry2 : dpCodeAliases.entrySet()) {
                    if (entry2 != null && TextUtils.equals(entry.getKey(), entry2.getKey())) {
                        String dpId = DpSchemaUtils.getDpIdByCode(schema, entry2.getKey());
                        if (TextUtils.isEmpty(dpId)) {
                            // A code missing from the schema moves on to the next code in the
                            // index table instead of giving up on the element.
                            continue indexLoop;
                        }
                        // The query is sent with acknowledgement on and carries only that one dp
                        // id.
                        return new DpQueryCommand(Collections.singletonList(dpId), true);
                    }
                }
                return new EmptyCommand();
            }
        }
        return new EmptyCommand();
    }

    /**
     * Unlike createCommandForIndex, which stops at the first match, this queries every element-0
     * switch code found in the schema, one DpQueryCommand each. Example: a schema holding both
     * switch_led and switch_1 gives two queries. When none is found it falls back to
     * createCommandForIndex for element 0.
     */
    @Override
    public List<MeshCommand> buildDefaultSwitchCommands(Map<String, SchemaBean> schema, boolean query) {
        List<MeshCommand> commands = new ArrayList<>();
        if (query && schema != null) {
            for (Map.Entry<String, Integer> entry : dpCodeIndexes.entrySet()) {
                if (entry.getValue().intValue() == 0 && TextUtils.equals(dpCodeAliases.get(entry.getKey()), switchDpCode)) {
                    String dpId = DpSchemaUtils.getDpIdByCode(schema, entry.getKey());
                    if (!TextUtils.isEmpty(dpId)) {
                        commands.add(new DpQueryCommand(Collections.singletonList(dpId), true));
                    }
                }
            }
        }
        if (commands.isEmpty()) {
            commands.add(createCommandForIndex(0, schema, query));
        }
        return commands;
    }

    /**
     * Returns the id-keyed dps JSON after merging it into the device cache, or "" when no dp was
     * produced, which includes any message type other than GenericOnOffStatus and HeartBeatStatus.
     */
    @Override
    public String buildReportJson(String meshId, MeshStatusMessage statusMessage) {
        String nodeId;
        Map<String, Object> dps = new HashMap<>();
        if (statusMessage instanceof GenericOnOffStatus) {
            GenericOnOffStatus genericOnOffStatus = (GenericOnOffStatus) statusMessage;
            // The node address is the source address with its low 3 bits cleared; the rest is the element index.
            int srcAddress = genericOnOffStatus.getSrcAddress() & 65528;
            // The node id is the masked address as four lowercase hex digits. Example: source
            // 0x000B masks to 0x0008, giving node id "0008" and element offset 3.
            nodeId = String.format("%04x", srcAddress);
            // The offset from source minus masked address is 0 to 7 and picks the switch code for
            // that element. If no code matches, the value is stored under the key "".
            String dpCode = findDpCodeByIndex(switchDpCode, PluginManager.service(IThingDevicePlugin.class).getDevListCacheManager().getDev(meshId, nodeId), genericOnOffStatus.getSrcAddress() - srcAddress);
            // When the message carries a target state, that wins over the present state.
            if (genericOnOffStatus.getTargetState() != null) {
                dps.put(dpCode, genericOnOffStatus.getTargetState());
            } else {
                dps.put(dpCode, genericOnOffStatus.getPresentState());
            }
        } else if (statusMessage instanceof HeartBeatStatus) {
            // The heartbeat carries its own dp id, which is looked up in the device schema, keyed
            // by the id as a string. With no cached device, no schema or an unknown dp id, dps
            // stays empty and the method returns "".
            int srcAddress2 = ((HeartBeatStatus) statusMessage).getSrcAddress() & 65528;
            nodeId = String.format("%04x", srcAddress2);
            DeviceBean dev = PluginManager.service(IThingDevicePlugin.class).getDevListCacheManager().getDev(meshId, nodeId);
            if (dev != null && dev.getSchemaMap() != null && !dev.getSchemaMap().isEmpty()) {
                HeartBeatStatus heartBeatStatus = (HeartBeatStatus) statusMessage;
                SchemaBean schemaBean = dev.getSchemaMap().get(heartBeatStatus.getDpId() + "");
                if (schemaBean != null) {
                    dps.put(schemaBean.code, heartBeatStatus.isOnOffStatus());
                }
            }
        } else {
            nodeId = "";
        }
        // Empty dps returns "" without touching the device cache.
        if (dps.isEmpty()) {
            return "";
        }
        return updateDeviceCache(JSON.toJSONString(dps), meshId, nodeId);
    }

    /**
     * With a device, this returns the first schema code with that alias and whose table index
     * equals index, following schema map order. Without a device, it returns the first alias in
     * hash order whatever index is. It returns "" when nothing matches.
     */
    public final String findDpCodeByIndex(String alias, DeviceBean deviceBean, int index) {
        List<String> dpCodesByAlias = getDpCodesByAlias(alias);
        if (deviceBean != null) {
            Map<String, SchemaBean> schemaMap = deviceBean.getSchemaMap();
            // Codes are collected in schema map order, so when several codes for this alias share
            // the index, the one earliest in the schema wins. Example: a schema with switch_1 and
            // switch_2 and index 1 gives switch_2.
            List<String> codes = new ArrayList<>();
            for (Map.Entry<String, SchemaBean> entry : schemaMap.entrySet()) {
                for (String code : dpCodesByAlias) {
                    if (TextUtils.equals(entry.getValue().getCode(), code)) {
                        codes.add(code);
                    }
                }
            }
            for (String code : codes) {
                if (dpCodeIndexes.containsKey(code) && dpCodeIndexes.get(code) == index) {
                    L.d(logTag, "found dpCode:" + code);
                    return code;
                }
            }
        } else if (dpCodesByAlias.size() > 0) {
            return dpCodesByAlias.get(0);
        }
        return "";
    }

    /**
     * dps is code-keyed JSON. When the sub-device has a schema it is rewritten to id keys, then
     * merged into the cached dps, overwriting existing values. The return value is the id-keyed
     * form, or dps unchanged when there is no sub-device or schema.
     */
    public String updateDeviceCache(String dps, String meshId, String nodeId) {
        L.i(logTag, "updateCache dps: " + dps + " meshId:" + meshId + " nodeId:" + nodeId);
        // The sub-device is found by mesh id and node id. Without one, dps is returned unchanged
        // and nothing is cached.
        DeviceRespBean subDev = PluginManager.service(IThingDevicePlugin.class).getDevListCacheManager().getSubDev(meshId, nodeId);
        if (subDev != null) {
            Map<String, SchemaBean> schema = PluginManager.service(IThingDevicePlugin.class).getThingSmartDeviceInstance().getSchema(subDev.getDevId());
            if (schema != null) {
                // Converts code keys into dp id keys, so the cache and the return value both use
                // ids.
                dps = DpSchemaUtils.codeDpsToIdDps(schema, dps);
            }
            // Parsed into a LinkedHashMap so the entries keep the order of the JSON.
            Map<String, Object> map = JSON.parseObject(dps, new TypeReference<LinkedHashMap<String, Object>>() {
            });
            Map<String, Object> beanDps = subDev.getDps();
            if (beanDps != null && map != null) {
                // Mutates the cached dps map in place, and existing ids take the new values.
                beanDps.putAll(map);
                L.i(logTag, "updateCache dps: " + map);
            } else {
                L.w(logTag, "updateCache beanDps is null");
            }
        }
        return dps;
    }

    /**
     * Returns the codes in hash order. For "switch" that is all nine codes; an unknown alias gives
     * an empty list.
     */
    public final List<String> getDpCodesByAlias(String alias) {
        List<String> codes = new ArrayList<>();
        for (Map.Entry<String, String> entry : dpCodeAliases.entrySet()) {
            if (TextUtils.equals(entry.getValue(), alias)) {
                codes.add(entry.getKey());
            }
        }
        return codes;
    }

    /**
     * publish false gives a DpSetCommand. publish true without z2 gives an unbuilt
     * DpPublishCommand with no app key set. With z2, the command is built with the mesh's app key
     * only to measure its payload, and a payload longer than 8 bytes is replaced by a
     * LongDpPublishCommand made from the mesh config and the same dps.
     */
    public MeshCommand createPublishCommand(List<DpCommandBean> dps, boolean publish, boolean z2) {
        if (!publish) {
            return new DpSetCommand(dps);
        }
        DpPublishCommand dpPublishCommand = new DpPublishCommand(dps);
        if (z2) {
            dpPublishCommand.setAppKey(MeshHexUtils.hexToBytes(SigMeshCacheManager.getInstance().getSigMeshBean(this.meshId).getAppkey()));
            dpPublishCommand.build();
            byte[] payload = dpPublishCommand.getPayload();
            if (payload != null && payload.length > 8) {
                return new LongDpPublishCommand(MeshConfigProvider.getConfig(this.meshId), dps);
            }
        }
        return dpPublishCommand;
    }

    /**
     * Non-object schemas copy their type into the bean. Object schemas use the schema type, and
     * enum values, which must be Strings, are replaced by their position in the property's range
     * array. Example: range ["low","mid","high"] and value "mid" give 1, and an absent value gives
     * -1. Bitmap schemas give null.
     */
    public DpCommandBean buildDpCommandBean(String dpId, Object value, SchemaBean schemaBean) {
        DpCommandBean dpCommandBean = new DpCommandBean();
        dpCommandBean.setDpId(dpId);
        dpCommandBean.setDpValue(value);
        if (schemaBean.getType().equals(DataTypeEnum.OBJ.getType())) {
            dpCommandBean.setDpType(schemaBean.getSchemaType());
            if (TextUtils.equals(schemaBean.getSchemaType(), "enum")) {
                JSONArray range = JSONObject.parseObject(schemaBean.getProperty()).getJSONArray("range");
                int position = -1;
                // The scan stops at the first equal entry, so a duplicated range value maps to its
                // first position.
                for (int i = 0; i < range.size(); i++) {
                    if (TextUtils.equals(range.getString(i), (String) value)) {
                        position = i;
                        break;
                    }
                }
                dpCommandBean.setDpValue(position);
            } else if (TextUtils.equals(schemaBean.getSchemaType(), "bitmap")) {
                L.e(logTag, "bitmap not support publish");
                return null;
            }
            return dpCommandBean;
        }
        dpCommandBean.setDpType(schemaBean.getType());
        return dpCommandBean;
    }

    /**
     * Uses the first schema entry whose code equals code and returns null if none match. The
     * DpCommandBean entry is null for bitmap schemas.
     */
    public EnumMap<Result, Object> buildResultMap(String code, Object value, Map<String, SchemaBean> schema) {
        // Takes the first schema entry whose code matches, in schema map order. With no match it
        // returns null rather than an empty map.
        EnumMap<Result, Object> result = new EnumMap<>(Result.class);
        String dpId = "";
        SchemaBean schemaBean = null;
        for (Map.Entry<String, SchemaBean> entry : schema.entrySet()) {
            if (TextUtils.equals(entry.getValue().getCode(), code)) {
                dpId = entry.getKey();
                schemaBean = entry.getValue();
                break;
            }
        }
        if (!TextUtils.isEmpty(dpId) && schemaBean != null) {
            DpCommandBean dpCommandBean = buildDpCommandBean(dpId, value, schemaBean);
            result.put(Result.DpId, dpId);
            result.put(Result.DpCommandBean, dpCommandBean);
            return result;
        }
        return null;
    }

    /**
     * Same as createCommandByCodeWithType with no dp type override.
     */
    public MeshCommand createCommandByCode(String code, Object value, Map<String, SchemaBean> schema, boolean publish, boolean z2) {
        return createCommandByCodeWithType(code, value, null, schema, publish, z2);
    }

    /**
     * Returns null when the code is not in the schema. A null value turns into a query for that dp
     * instead of a set. A non-empty dpType overrides the dp type computed from the schema.
     */
    public MeshCommand createCommandByCodeWithType(String code, Object value, String dpType, Map<String, SchemaBean> schema, boolean publish, boolean z2) {
        String dpId = "";
        SchemaBean schemaBean = null;
        for (Map.Entry<String, SchemaBean> entry : schema.entrySet()) {
            if (TextUtils.equals(entry.getValue().getCode(), code)) {
                dpId = entry.getKey();
                schemaBean = entry.getValue();
                break;
            }
        }
        if (TextUtils.isEmpty(dpId) || schemaBean == null) {
            return null;
        }
        // The query acknowledgement flag is taken from z2, not from publish.
        if (value == null) {
            List<String> dpIds = new ArrayList<>();
            dpIds.add(dpId);
            return createListCommand(dpIds, z2);
        }
        // The schema-derived type is set first, and the override below replaces it only when
        // dpType is non-empty.
        DpCommandBean dpCommandBean = buildDpCommandBean(dpId, value, schemaBean);
        if (!TextUtils.isEmpty(dpType)) {
            dpCommandBean.setDpType(dpType);
        }
        List<DpCommandBean> dpCommands = new ArrayList<>();
        dpCommands.add(dpCommandBean);
        return createPublishCommand(dpCommands, publish, z2);
    }

    /**
     * Wraps the given ids in a single DpQueryCommand, passing the acknowledgement flag through.
     */
    public MeshCommand createListCommand(List<String> dpIds, boolean ack) {
        return new DpQueryCommand(dpIds, ack);
    }

    /**
     * Unlike the other lookups, this scans the whole map and keeps the last entry with the code.
     * It returns null when none has it.
     */
    public SchemaBean findSchemaByCode(String code, Map<String, SchemaBean> schema) {
        SchemaBean schemaBean = null;
        for (Map.Entry<String, SchemaBean> entry : schema.entrySet()) {
            if (TextUtils.equals(code, entry.getValue().getCode())) {
                schemaBean = entry.getValue();
            }
        }
        return schemaBean;
    }

    static {
        // Both tables use the same nine codes, so every code that has an index also has an alias.
        dpCodeAliases.put(switchDpCode, switchDpCode);
        dpCodeAliases.put("switch_led", switchDpCode);
        dpCodeAliases.put("switch_1", switchDpCode);
        dpCodeAliases.put("switch_2", switchDpCode);
        dpCodeAliases.put("switch_3", switchDpCode);
        dpCodeAliases.put("switch_4", switchDpCode);
        dpCodeAliases.put("switch_5", switchDpCode);
        dpCodeAliases.put("switch_6", switchDpCode);
        dpCodeAliases.put("switch_7", switchDpCode);
        dpCodeIndexes.put(switchDpCode, 0);
        dpCodeIndexes.put("switch_led", 0);
        dpCodeIndexes.put("switch_1", 0);
        dpCodeIndexes.put("switch_2", 1);
        dpCodeIndexes.put("switch_3", 2);
        dpCodeIndexes.put("switch_4", 3);
        dpCodeIndexes.put("switch_5", 4);
        dpCodeIndexes.put("switch_6", 5);
        dpCodeIndexes.put("switch_7", 6);
    }

    /**
     * Converts the dps to code keys and returns true at the first key from a fixed list. Besides
     * the switch_N and switch_led codes, the list includes light codes such as bright_value,
     * temp_value, work_mode and colour_data, which are not in the alias tables.
     */
    public static boolean containsSwitchDp(Map<String, SchemaBean> schema, String dps) {
        for (Map.Entry<String, Object> entry : JSON.parseObject(DpSchemaUtils.idDpsToCodeDps(schema, dps), new TypeReference<LinkedHashMap<String, Object>>() {
        }).entrySet()) {
            String key = entry.getKey();
            if (TextUtils.equals(key, "switch_1") || TextUtils.equals(key, "switch_2") || TextUtils.equals(key, "switch_3") || TextUtils.equals(key, "switch_4") || TextUtils.equals(key, "switch_5") || TextUtils.equals(key, "switch_6") || TextUtils.equals(key, "switch_7") || TextUtils.equals(key, "switch_led") || TextUtils.equals(key, "bright_value") || TextUtils.equals(key, "temp_value") || TextUtils.equals(key, "work_mode") || TextUtils.equals(key, "colour_data")) {
                return true;
            }
        }
        return false;
    }
}
