package com.calverex.sdk.device.utils;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.ble.IThingBleManager;
import com.calverex.smart.interior.api.IThingBlePlugin;

/**
 * Device state helpers.
 */
public final class DevUtil {
    private DevUtil() {
    }

    /** Whether the device is reachable over BLE from this phone now. */
    public static boolean isSingleBleLocalOnline(String devId) {
        IThingBlePlugin plugin = PluginManager.service(IThingBlePlugin.class);
        IThingBleManager manager = plugin == null ? null : plugin.getThingBleManager();
        // False when the BLE plugin or its manager is absent, or when devId is null.
        return devId != null && manager != null && manager.isBleLocalOnline(devId);
    }
}
