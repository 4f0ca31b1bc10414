package com.calverex.sdk.device;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which devices take part in Yu: those of the enabled products, while Yu is enabled globally; and
 * whether the app runs Yu in business mode (channel set up for a space, mesh changes ignored).
 */
public final class YuDeviceManager {

    public static final YuDeviceManager INSTANCE = new YuDeviceManager();

    /** Hears the cached devices that take part in Yu. */
    public interface BindDevicesCallback {
        void onResult(Set<String> bindDevIds);
    }

    /**
     * Products are only ever added, never removed, for the life of the manager.
     */
    private final Set<String> enabledPids = ConcurrentHashMap.newKeySet();
    /**
     * On by default. With no enabled product, nothing takes part anyway.
     */
    private volatile boolean enabled = true;
    private volatile boolean business;

    private YuDeviceManager() {
    }

    /** Enables the product's devices for Yu. */
    public void enableProduct(String pid) {
        // A null pid is ignored, since the concurrent set takes no null.
        if (pid != null) {
            enabledPids.add(pid);
        }
    }

    /** Yu on or off for all devices. */
    public void setEnabled(boolean enable) {
        enabled = enable;
    }

    public void setBusinessMode(boolean businessMode) {
        business = businessMode;
    }

    public boolean isBusinessMode() {
        return business;
    }

    /** Whether any product takes part in Yu. */
    public boolean isAnyEnabled() {
        return enabled && !enabledPids.isEmpty();
    }

    /** Whether the device takes part in Yu. */
    public boolean isEnabled(String devId) {
        return enabled && isProductEnabled(devId);
    }

    /** Whether the device's product is enabled for Yu, so that its Yu state may be saved. */
    public boolean isProductEnabled(String devId) {
        // Ignores the global switch, unlike isEnabled.
        DeviceRespBean device = devices() == null ? null : devices().getDevListCacheManager().getDevRespBean(devId);
        return device != null && device.getProductId() != null && enabledPids.contains(device.getProductId());
    }

    /** Answers the cached devices that take part in Yu (an empty set when none or Yu is off). */
    public void getBindDevices(BindDevicesCallback callback) {
        Set<String> devIds = new HashSet<>();
        // Without the device plug-in, the set stays empty.
        if (enabled && devices() != null) {
            for (DeviceRespBean device : devices().getDevListCacheManager().getDevRespBeanList()) {
                if (device.getProductId() != null && enabledPids.contains(device.getProductId())) {
                    devIds.add(device.getDevId());
                }
            }
        }
        // Runs the callback at once on the calling thread, with a fresh set the caller may keep.
        callback.onResult(devIds);
    }

    private static IThingDevicePlugin devices() {
        return PluginManager.service(IThingDevicePlugin.class);
    }
}
