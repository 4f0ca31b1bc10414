/*
 * Reports a group's data points as each member device's own report. The dps JSON is parsed once,
 * and the same values go out under every device id that the group plugin's cache lists for the
 * group.
 */
package com.calverex.sdk.bluetooth;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.sdk.bean.DeviceBean;

/**
 * Hands a group's reported data points to each device of the group, as that device's report.
 */
public final class GroupDpsDispatcher {
    private GroupDpsDispatcher() {
    }

    public static void dispatchGroupDps(long groupId, String dps) {
        IThingGroupPlugin plugin = PluginManager.service(IThingGroupPlugin.class);
        JSONObject values = JSON.parseObject(dps);
        // Returns without reporting when there is no group plugin, when dps parses to null, or
        // when the cache holds no device list for the group.
        if (plugin == null || values == null || plugin.getGroupCacheInstance().getDeviceBeanList(groupId) == null) {
            return;
        }
        for (DeviceBean device : plugin.getGroupCacheInstance().getDeviceBeanList(groupId)) {
            DeviceDpReporter.report(device.getDevId(), values);
        }
    }
}
