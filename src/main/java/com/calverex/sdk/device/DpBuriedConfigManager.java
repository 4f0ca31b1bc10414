package com.calverex.sdk.device;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.device.analysis.DpBuriedConfig;
import com.calverex.smart.android.config.DeviceControlConfig;
import com.calverex.smart.interior.log.IThingLogPlugin;

import java.util.HashMap;
import java.util.Map;

/**
 * The data-point analytics setting, read from the app's config, and the publish events it asks
 * to report through the log plug-in.
 */
public final class DpBuriedConfigManager {

    static final String EVENT_DP_PUBLISH = "device_dp_publish";
    private static final DpBuriedConfigManager INSTANCE = new DpBuriedConfigManager();

    private DpBuriedConfigManager() {
    }

    public static DpBuriedConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * The setting as the config holds it now, null while it is not set.
     */
    public DpBuriedConfig getConfig() {
        // Parsed anew on every call rather than kept, so each check sees whatever the config holds
        // at that moment.
        return DpBuriedConfig.parse(DeviceControlConfig.INSTANCE.loadConfig());
    }

    /**
     * Reports the publish when the setting asks for data-point checks.
     */
    public void recordDpEvent(String devId, int src, String dps) {
        DpBuriedConfig config = getConfig();
        IThingLogPlugin log = PluginManager.service(IThingLogPlugin.class);
        // Nothing is reported when the setting is missing or off, or when no log plug-in is
        // installed.
        if (config == null || !config.isCheckDps() || log == null) {
            return;
        }
        Map<String, Object> attributes = new HashMap<>();
        attributes.put("devId", devId);
        attributes.put("src", src);
        attributes.put("dps", dps);
        log.event(EVENT_DP_PUBLISH, attributes);
    }
}
