package com.calverex.sdk.matter.util;

import com.calverex.sdk.matter.discover.ble.ThingMatterBleScanManager;
import com.calverex.sdk.matterlib.DiscoveryCallback;

import java.util.List;

/**
 * Runs when the DNS-SD search of the certified path has had its time: the search goes on over BLE
 * for the rest of the timeout, and matches reach the same listeners.
 */
public class DiscoveryTimeoutTask implements Runnable {
    public final long timeout;
    public final int discriminator;
    public final boolean shortDiscriminator;
    public final List<DiscoveryCallback> mDiscoveryListenerList;

    public DiscoveryTimeoutTask(long timeout, int discriminator, boolean shortDiscriminator,
            List<DiscoveryCallback> mDiscoveryListenerList) {
        this.timeout = timeout;
        this.discriminator = discriminator;
        this.shortDiscriminator = shortDiscriminator;
        this.mDiscoveryListenerList = mDiscoveryListenerList;
    }

    @Override
    public void run() {
        ThingMatterBleScanManager.INSTANCE.startScan(timeout, new CertifiedBleScanCallback(this));
    }
}
