package com.calverex.sdk.device;

import com.calverex.smart.interior.device.IThingDeviceEventCenter;
import com.calverex.smart.interior.event.DeviceOnlineStatusEventModel;
import com.calverex.smart.sdk.api.IDevExtendListener;
import com.calverex.smart.sdk.api.IDevListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device cache's events for all devices: added, removed and data-point updates, each update
 * with its source (FROM_CLOUD or FROM_LOCAL), and the online changes that a channel posts on the
 * SDK's event bus (DeviceOnlineStatusEventModel, with its source).
 */
public final class DeviceEventCenter implements IThingDeviceEventCenter {

    /**
     * Passed to IDevExtendListener as a dp update's source.
     */
    public static final int FROM_CLOUD = 0;
    /** Reported by the device over a local link (BLE, LAN). */
    public static final int FROM_LOCAL = 1;

    private static final DeviceEventCenter INSTANCE = new DeviceEventCenter();

    /**
     * Copy-on-write, so events are delivered while listeners register.
     */
    private final List<IDevListener> listeners = new CopyOnWriteArrayList<>();

    public static DeviceEventCenter getInstance() {
        return INSTANCE;
    }

    @Override
    public void registerGlobalDevListener(IDevListener listener) {
        // A listener equal to one already registered is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void dpUpdate(String devId, String dps, Map<String, Long> times, int from) {
        for (IDevListener listener : listeners) {
            // Extended listeners also get the dp times and source; plain ones only the device id
            // and dps.
            if (listener instanceof IDevExtendListener) {
                ((IDevExtendListener) listener).onDpUpdate(devId, dps, times, from);
            } else {
                listener.onDpUpdate(devId, dps);
            }
        }
    }

    void added(String devId) {
        // Only extended listeners hear of added devices.
        for (IDevListener listener : listeners) {
            if (listener instanceof IDevExtendListener) {
                ((IDevExtendListener) listener).onAdded(devId);
            }
        }
    }

    /**
     * Receives the online changes posted on the SDK's event bus; the source reaches only extended
     * listeners.
     */
    public void onEvent(DeviceOnlineStatusEventModel model) {
        for (IDevListener listener : listeners) {
            if (listener instanceof IDevExtendListener) {
                ((IDevExtendListener) listener).onStatusChanged(model.getDevId(), model.isOnline(), model.getFrom());
            } else {
                listener.onStatusChanged(model.getDevId(), model.isOnline());
            }
        }
    }

    void removed(String devId) {
        for (IDevListener listener : listeners) {
            // Every listener hears a removal, plain or extended.
            listener.onRemoved(devId);
        }
    }
}
