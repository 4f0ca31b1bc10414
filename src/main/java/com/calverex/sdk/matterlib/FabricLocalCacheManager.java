/*
 * Persists DeviceNodeBean objects in MatterKvStore as fastjson JSON strings, each under KEY_PREFIX
 * plus the node's devId, and reads them back for a given set of ids. Saving and removing both key
 * on devId, so the ids given for loading must be devIds for entries to be found.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.DeviceNodeBean;

import java.util.ArrayList;
import java.util.Set;

public class FabricLocalCacheManager {
    public static final String KEY_PREFIX = "DEVICE_NODE_";
    public static final String TAG = "thing_matter FabricLocalCacheManager";

    public ArrayList<DeviceNodeBean> getDeviceFabricNodes(Set<String> savedTermId) {
        L.d(TAG, "getDeviceFabricNodes : " + savedTermId);

        ArrayList<DeviceNodeBean> deviceNodeBeans = new ArrayList<>();
        // Ids with no stored value, or an empty one, are skipped, so the list can be shorter than
        // the set; its order follows the set's iteration.
        for (String terId : savedTermId) {
            String value = MatterKvStore.getString(KEY_PREFIX + terId);
            if (!TextUtils.isEmpty(value)) {
                deviceNodeBeans.add(JSON.parseObject(value, DeviceNodeBean.class));
            }
        }

        L.d(TAG, "getDeviceFabricNodes deviceNodeBeans: " + deviceNodeBeans);
        return deviceNodeBeans;
    }

    public void saveMatterNodes(ArrayList<DeviceNodeBean> nodes) {
        for (DeviceNodeBean node : nodes) {
            // A later save with the same devId overwrites the earlier entry.
            MatterKvStore.storeString(KEY_PREFIX + node.devId, JSON.toJSONString(node));
        }
        L.d(TAG, "saveMatterNodes : " + nodes);
    }

    public void saveMatterNode(DeviceNodeBean nodes) {
        L.d(TAG, "saveMatterNode : " + nodes);
        MatterKvStore.storeString(KEY_PREFIX + nodes.devId, JSON.toJSONString(nodes));
    }

    public void removeMatterNodeCache(String devId) {
        L.d(TAG, "remove matter nodes cache: " + devId);
        MatterKvStore.removeKey(KEY_PREFIX + devId);
    }

    public static FabricLocalCacheManager getInstance() {
        // The Holder class creates the single instance when it is first initialized, here on the
        // first getInstance call.
        return Holder.INSTANCE;
    }

    public static class Holder {
        public static final FabricLocalCacheManager INSTANCE = new FabricLocalCacheManager();
    }
}
