/*
 * Enum singleton that records which gateway and fabric own each Thread network. The first map uses
 * the extended PAN ID as its key, and the value is a small JSON string {"devId", "fabricId"}; it
 * is mirrored on disk in MatterKvStore. The second map holds the gateway ids known for each fabric
 * id, keyed by the fabric id as a decimal string. saveDataset(gwId) records the gateway under its
 * fabric, then asks that gateway for its Thread network parameters over LAN and MQTT unless the
 * memory cache already has it. dealResponse writes the answer to both stores. Lookups check memory
 * first, then disk.
 */
package com.calverex.sdk.matter.business;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.matter.presenter.ThingMatterMultipleFabricDevice;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.MatterDeviceCacheManager;
import com.calverex.sdk.matterlib.MatterKvStore;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.hardware.bean.HgwBean;
import com.calverex.smart.interior.device.bean.CommunicationEnum;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;
import com.calverex.smart.sdk.bean.ThreadNetworkInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public enum DatasetManagerInstance {
    INSTANCE;
    private static final String TAG = "thing_matter DatasetManagerInstance";
    /**
     * The key is the extended PAN ID exactly as the gateway reported it. The value names the
     * gateway and the fabric, not the dataset itself.
     */
    private final Map<String, String> mDatasetMap = new ConcurrentHashMap<>();
    /**
     * Sets created here are CopyOnWriteArraySets, so they iterate in insertion order and can be
     * read while another thread adds to them.
     */
    private final Map<String, Set<String>> mMatterGwIdMap = new ConcurrentHashMap<>();

    /**
     * Returns quietly when "data" is missing, the dataset is empty or the device is unknown to
     * ModuleBusiness. Only the extended PAN ID is kept from the answer, paired with the gateway
     * id.
     */
    private void dealResponse(String devId, String responseString) {
        JSONObject responseJsonObject = JSON.parseObject(responseString);
        JSONObject data = responseJsonObject == null ? null : responseJsonObject.getJSONObject("data");
        if (data == null) {
            return;
        }
        String jsonString = data.toJSONString();
        ThreadNetworkInfoBean threadNetworkInfo = JSON.parseObject(jsonString, ThreadNetworkInfoBean.class);

        if (threadNetworkInfo != null) {
            L.d(TAG, "[getThreadDataByLan ] threadNetworkInfo: " + jsonString + "devId is： " + devId);
            if (TextUtils.isEmpty(threadNetworkInfo.getDataSet())) {
                L.w(TAG, "[getThreadDataByLan ] dataSet is empty");
                return;
            }
            DeviceRespBean deviceBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);
            if (deviceBean == null) {
                L.i(TAG, " device not exit ");
                return;
            }
            // The fabric recorded is the controller's current one when the response arrives, not
            // one stored for the device.
            long fabricId = ChipDeviceControllerManager.getInstance().getFabricId();
            String extendedPanId = threadNetworkInfo.getExtendedPanId();
            Map<String, String> extendedInfoMap = new HashMap<>();
            extendedInfoMap.put("devId", devId);
            extendedInfoMap.put("fabricId", Long.toString(fabricId));
            String threadNetworkInfoString = JSON.toJSONString(extendedInfoMap);
            MatterKvStore.storeString(extendedPanId, threadNetworkInfoString);
            mDatasetMap.put(extendedPanId, threadNetworkInfoString);
        }
    }

    /**
     * Tries the key as given, then lower-case, then upper-case. Example: stored "ABCD", queried
     * "abcd": the exact and lower-case lookups miss and the upper-case one hits. A mixed-case key
     * matches only exactly.
     */
    private String getExtendedInfo(String extendedPanId) {
        String extendedInfo = mDatasetMap.get(extendedPanId);

        if (TextUtils.isEmpty(extendedInfo)) {
            extendedInfo = mDatasetMap.get(extendedPanId.toLowerCase());
        }
        if (TextUtils.isEmpty(extendedInfo)) {
            extendedInfo = mDatasetMap.get(extendedPanId.toUpperCase());
        }

        return extendedInfo;
    }

    /**
     * Only the memory map counts here: a gateway found only on disk is queried again.
     */
    private void sendRequest(String devId) {
        if (!mDatasetMap.isEmpty()) {
            Set<Map.Entry<String, String>> entries = mDatasetMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                JSONObject jsonObject = JSON.parseObject(entry.getValue());
                String thisDevId = jsonObject.getString("devId");
                if (TextUtils.equals(thisDevId, devId)) {
                    L.d(TAG, "The current gateway already contains");
                    return;
                }
            }
        }
        // The answer is handled asynchronously. Errors are only logged, so nothing is cached and
        // the next save for this gateway sends the request again.
        queryDataset(devId, new IThingDataCallback<String>() {
            @Override
            public void onSuccess(String result) {
                L.i(TAG, "sendBindNotification onSuccess: " + result);
                dealResponse(devId, result);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                L.w(TAG, "sendDataset request onError code: " + errorCode + " error: " + errorMessage);
            }
        });
    }

    /**
     * Returns the cached JSON string for a gateway, or null if gwId is empty or nothing matches.
     * Unlike getThreadDatasetInfo, a hit on disk is not copied into memory.
     */
    public String getDatasetInfo(String gwId) {
        if (TextUtils.isEmpty(gwId)) {
            L.w(TAG, "The gwId is empty.");
            return null;
        }
        L.i(TAG, "getDatasetInfo DatasetMap cache: " + mDatasetMap);
        String extendedInfo = null;
        // Obtain information from the cache according to the gateway id.
        if (!mDatasetMap.isEmpty()) {
            Set<Map.Entry<String, String>> entries = mDatasetMap.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                JSONObject jsonObject = JSON.parseObject(entry.getValue());
                String devId = jsonObject.getString("devId");
                if (TextUtils.equals(devId, gwId)) {
                    extendedInfo = entry.getValue();
                    L.d(TAG, "Thread network found in cache");
                    break;
                }
            }
        }
        // If it does not exist.
        if (TextUtils.isEmpty(extendedInfo)) {
            L.w(TAG, "There is no Thread network in the cache " + gwId);
            // Iterate through the disk cache keys.
            String[] keys = MatterKvStore.getManager().mMMKV.allKeys();
            if (keys == null) {
                return null;
            }
            for (String key : keys) {
                try {
                    String threadInfo = MatterKvStore.getStringOrDefault(key, null);
                    JSONObject jsonObject = JSON.parseObject(threadInfo);
                    String devId = jsonObject.getString("devId");
                    if (TextUtils.equals(devId, gwId)) {
                        L.i(TAG, "Thread network found in disk cache");
                        return threadInfo;
                    }
                } catch (Exception e) {
                    // ignore it
                }
            }
        }
        return extendedInfo;
    }


    /**
     * Returns the live set when the fabric has one, so changes to it show in the map. Otherwise it
     * returns a new empty set that is never stored.
     */
    public Set<String> getGatewayDeviceIds(long fabricId) {
        L.i(TAG, "getGatewayDeviceIds() called with: fabricId = [" + fabricId + "]");
        Set<String> strings = mMatterGwIdMap.get(Long.toString(fabricId));
        if (strings == null) {
            strings = new HashSet<>();
        }
        return strings;
    }

    /**
     * Checks memory with the three case variants, then disk under the exact key only. A disk hit
     * is put into memory under the queried key, so the next call is served from memory.
     */
    public String getThreadDatasetInfo(String extendedPanId) {
        if (TextUtils.isEmpty(extendedPanId)) {
            L.w(TAG, "extendedPanId is empty.");
            return null;
        }
        L.i(TAG, "getThreadDatasetInfo DatasetMap cache: " + mDatasetMap);

        String extendedInfo = getExtendedInfo(extendedPanId);
        if (TextUtils.isEmpty(extendedInfo)) {
            extendedInfo = MatterKvStore.getStringOrDefault(extendedPanId, null);
            if (TextUtils.isEmpty(extendedInfo)) {
                L.w(TAG, "does not exist in the cache " + extendedPanId);
                return null;
            }
            mDatasetMap.put(extendedPanId, extendedInfo);
        }

        return extendedInfo;
    }

    /**
     * The request carries "thread_dataset" with the gateway id as both gwId and seq. It is
     * published as "thread_network_params_req" through a new multi-fabric device for the gateway,
     * listing LAN and then MQTT as channels.
     */
    public void queryDataset(String gatewayId, final IThingDataCallback<String> callback) {
        ArrayList<DeviceRespBean.CommunicationModuleT> mList = new ArrayList<>();
        DeviceRespBean.CommunicationModuleT moduleT = new DeviceRespBean.CommunicationModuleT();
        moduleT.setType(CommunicationEnum.LAN.getType());
        mList.add(moduleT);
        DeviceRespBean.CommunicationModuleT cloudModuleT = new DeviceRespBean.CommunicationModuleT();
        cloudModuleT.setType(CommunicationEnum.MQTT.getType());
        mList.add(cloudModuleT);

        JSONObject joRequest = new JSONObject();
        joRequest.put("command", "thread_dataset");
        joRequest.put("gwId", gatewayId);
        joRequest.put("seq", gatewayId);

        ThingMatterMultipleFabricDevice matterDevice = new ThingMatterMultipleFabricDevice(gatewayId);
        matterDevice.publishCommand("thread_network_params_req", joRequest, mList, callback);
    }

    /**
     * Acts only on gateways whose cached HgwBean has bit 0x01 of proAbility set. Only the first
     * disk entry naming this devId is removed, from both memory and disk. Entries held only in
     * memory are left in place.
     */
    public void removeDatasetInfo(String devId) {
        if (TextUtils.isEmpty(devId)) {
            return;
        }
        HgwBean hgwBean = ModuleBusiness.INSTANCE.getCacheHgwBeanByDevId(devId);
        if (hgwBean == null || (hgwBean.proAbility & 0x01) == 0) {
            return;
        }
        String[] keys = MatterKvStore.getManager().mMMKV.allKeys();
        if (keys == null) {
            return;
        }

        String removedKey = null;
        for (String key : keys) {
            String threadInfo = MatterKvStore.getStringOrDefault(key, null);
            // The substring check skips values that cannot name a gateway before any JSON parsing
            // is done.
            if (TextUtils.isEmpty(threadInfo) || !threadInfo.contains("devId")) {
                continue;
            }
            JSONObject jsonObject = JSON.parseObject(threadInfo);
            String thisDevId = jsonObject.getString("devId");
            if (TextUtils.equals(thisDevId, devId)) {
                removedKey = key;
                break;
            }
        }
        if (TextUtils.isEmpty(removedKey)) {
            return;
        }
        mDatasetMap.remove(removedKey);
        MatterKvStore.removeKey(removedKey);
    }

    /**
     * A set is created for an unknown fabric even when nothing is removed, so the map gains an
     * empty entry. An empty deviceId removes nothing.
     */
    public void removeGatewayId(long fabricId, String deviceId) {
        L.i(TAG, "removeGatewayId() called with: fabricId = [" + fabricId + "], gwId = [" + deviceId + "]");
        Set<String> strings = mMatterGwIdMap.get(Long.toString(fabricId));
        if (strings == null) {
            strings = new CopyOnWriteArraySet<>();
            mMatterGwIdMap.put(Long.toString(fabricId), strings);
        }
        if (!TextUtils.isEmpty(deviceId)) {
            strings.remove(deviceId);
        }
    }

    /**
     * Synchronized with saveDataset() on the enum instance. The gateway is registered before the
     * request, so getGatewayDeviceIds lists it even if the request is skipped or fails.
     */
    public synchronized void saveDataset(String gwId) {
        L.w(TAG, String.format("save dataset by gwId: %s", gwId));
        saveGatewayId(gwId);
        sendRequest(gwId);

    }

    /**
     * The fabric comes from the device cache. Without a cached bean the gateway is not recorded,
     * but the caller still sends the request.
     */
    public void saveGatewayId(String gwId) {
        ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(gwId);
        if (matterDeviceBean != null) {
            saveGatewayId(matterDeviceBean.getFabricId(), gwId);
        } else {
            L.e(TAG, "The device model cache does not exist.");
        }

    }

    /**
     * Uses the controller's current fabric and queries only the first gateway its set yields,
     * which is the first one saved.
     */
    public synchronized void saveDataset() {
        L.w(TAG, "save dataset");

        long fabricId = ChipDeviceControllerManager.getInstance().getFabricId();
        Set<String> strings = mMatterGwIdMap.get(Long.toString(fabricId));
        if (strings == null || strings.isEmpty()) {
            return;
        }
        Iterator<String> iterator = strings.iterator();
        if (iterator.hasNext()) {
            String gwId = iterator.next();
            if (!TextUtils.isEmpty(gwId)) {
                sendRequest(gwId);
            }
        }
    }

    /**
     * The set ignores duplicates, so saving the same gateway twice leaves one entry.
     */
    public void saveGatewayId(long fabricId, String deviceId) {
        L.i(TAG, "saveGatewayId() called with: fabricId = [" + fabricId + "], gwId = [" + deviceId + "]");
        Set<String> strings = mMatterGwIdMap.get(Long.toString(fabricId));
        if (strings == null) {
            strings = new CopyOnWriteArraySet<>();
            mMatterGwIdMap.put(Long.toString(fabricId), strings);
        }
        strings.add(deviceId);
    }

}
