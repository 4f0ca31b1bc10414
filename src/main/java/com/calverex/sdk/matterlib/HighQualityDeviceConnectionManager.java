package com.calverex.sdk.matterlib;

import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.api.IMatterConnectedCallback;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Keeps a queue of node ids that are connected one at a time, ahead of the resolve tasks run by
 * ResolveTaskManager.
 */
public class HighQualityDeviceConnectionManager {

    public static final String TAG = "onlineManager  HighQualityDeviceConnectionManager";

    public static final HighQualityDeviceConnectionManager INSTANCE = new HighQualityDeviceConnectionManager();

    /**
     * Copy-on-write, so the iterator handed to connectDevices is a snapshot and is not disturbed
     * when callbacks remove ids.
     */
    public final Set<String> highQualityDeviceSet = new CopyOnWriteArraySet<>();

    /**
     * Set before the first connect and cleared only when the chain ends, so a start() while any
     * device of the chain is connecting does not begin a second chain.
     */
    public boolean isConnecting = false;

    public static HighQualityDeviceConnectionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing on an empty set or while a chain is running; otherwise connects the queued
     * devices in set order.
     */
    public void start() {
        L.i(TAG, "start high quality device connection");
        if (highQualityDeviceSet.isEmpty()) {
            L.i(TAG, "highQualityDeviceSet is empty");
            return;
        }
        if (isConnecting) {
            L.d(TAG, "is connecting, return");
            return;
        }

        isConnecting = true;
        connectDevices(highQualityDeviceSet.iterator());
    }

    public boolean hasDevices() {
        return !highQualityDeviceSet.isEmpty();
    }

    /**
     * Only empties the queue; a connect already pending still calls back and then finds the set
     * empty.
     */
    public void stop() {
        L.i(TAG, "stop high quality device connection");
        highQualityDeviceSet.clear();
    }

    /**
     * Duplicates are ignored; an accepted id triggers start(), which returns at once if a chain is
     * already running.
     */
    public void addDevice(String nodeId) {
        L.d(TAG, "add device: " + nodeId);
        if (highQualityDeviceSet.contains(nodeId)) {
            L.d(TAG, "device already in highQualityDeviceSet");
            return;
        }

        // Only devices already present in the operational device map are accepted
        if (!ThingMatterDeviceConnectManager.INSTANCE.getOperationalDeviceMap().containsKey(nodeId)) {
            L.w(TAG, "The device not in operationalDeviceMap");
            return;
        }

        highQualityDeviceSet.add(nodeId);
        start();
    }

    /**
     * Connects one device, then recurses from the callback with a fresh iterator over what
     * remains; only the first element of each iterator is ever used.
     */
    public final void connectDevices(Iterator<String> iterator) {
        // Reached once the set is empty, which hands over to the resolve queue for the remaining
        // devices.
        if (!iterator.hasNext()) {
            L.i(TAG, "connect all device, start low quality device connection");
            isConnecting = false;
            ResolveTaskManager.getInstance().executeNextResolveTask2();
            return;
        }

        String deviceId = iterator.next();
        ConnectionStateManager.getInstance().connectDevice(deviceId, new IMatterConnectedCallback() {
            @Override
            public void onConnectionFailure(String nodeId, String error) {
                L.w(TAG, "onConnectionFailure: " + nodeId + ", " + error);
                // Removed by the id that was asked for, not the nodeId reported, so the chain
                // always advances.
                highQualityDeviceSet.remove(deviceId);
                // Re-queue for resolving unless the failure is a CASE parameter or trusted root error
                if (!error.contains("Invalid CASE parameter")
                        && !error.contains("No shared trusted root")) {
                    // Prepended so a device that failed here is resolved before the other queued
                    // tasks.
                    ResolveTaskManager.getInstance().prependResolveTask(deviceId);
                }
                connectDevices(highQualityDeviceSet.iterator());
            }

            @Override
            public void onDeviceConnected(String nodeId) {
                L.d(TAG, "onDeviceConnected: " + nodeId);
                highQualityDeviceSet.remove(deviceId);
                connectDevices(highQualityDeviceSet.iterator());
            }
        });
    }
}
