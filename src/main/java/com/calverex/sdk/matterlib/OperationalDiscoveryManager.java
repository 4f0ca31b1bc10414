/*
 * Browses DNS-SD for Matter operational services through the Android NsdManager and keeps the
 * service names seen so far in a set, removing names when services are lost. Each found name that
 * is also in the operational device map is handed to HighQualityDeviceConnectionManager. The
 * running flag keeps start and stop from being issued twice. The destroyed flag decides whether a
 * stop callback restarts the browse: startDiscovery clears it, and destroy sets it before stopping
 * so no restart follows.
 */
package com.calverex.sdk.matterlib;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.text.TextUtils;

import com.calverex.sdk.matter.discover.NsdManagerInstance;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.L;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class OperationalDiscoveryManager implements NsdManager.DiscoveryListener {

    public interface DiscoveryStopListener{
        void onDiscoveryStopped();
    }
    /**
     * Set by setStopListener and cleared after it fires once in onDiscoveryStopped.
     */
    public DiscoveryStopListener stopListener;

    public static final String TAG = "onlineManager  OperationalDiscoveryManager";
    public static final String SERVICE_TYPE = "_matter._tcp.";
    public static final OperationalDiscoveryManager INSTANCE = new OperationalDiscoveryManager();

    /**
     * Copy-on-write set, so NSD callbacks can add and remove names while readers iterate; a name
     * found twice is kept once. The getter returns this live set.
     */
    public Set<String> discoveredServices = new CopyOnWriteArraySet<>();
    /**
     * Volatile so the value written on the NSD callback thread in onStartDiscoveryFailed is seen
     * by callers of start and stop.
     */
    public volatile boolean running = false;
    public boolean destroyed = false;

    public static OperationalDiscoveryManager getInstance() {
        return INSTANCE;
    }

    /**
     * destroyed is set before stopDiscovery so the resulting onDiscoveryStopped callback returns
     * early instead of restarting.
     */
    public void destroy(){
        destroyed = true;
        discoveredServices.clear();
        stopDiscovery();
    }



    @Override
    public void onDiscoveryStarted(String regType) {
        L.d(TAG, "Service discovery started");

    }

    @Override
    public void onDiscoveryStopped(String serviceType) {
        L.i(TAG, "Discovery stopped: " + serviceType);
        if(destroyed){
            L.i(TAG, "Discovery destroyed.");
            return;
        }
        // When not destroyed, any stop is followed by a new browse, so stopDiscovery on its own
        // acts as a restart; the listener is nulled after firing so it fires once.
        startDiscovery();
        if(stopListener !=null){
            stopListener.onDiscoveryStopped();
            stopListener =null;
        }
    }

    @Override
    public void onServiceFound(NsdServiceInfo service) {
        if (service != null) {
            L.v(TAG, String.format("service %s found", service.getServiceName()));
            String name = service.getServiceName();
            if (!TextUtils.isEmpty(name)) {
                discoveredServices.add(name);
                // Only names already known as operational devices are passed on; others are just
                // recorded in the set.
                if (ThingMatterDeviceConnectManager.INSTANCE.getOperationalDeviceMap().get(name) != null) {
                    HighQualityDeviceConnectionManager.getInstance().addDevice(name);
                }
            }


        }
    }

    @Override
    public void onServiceLost(NsdServiceInfo service) {
        if (service != null) {
            L.v(TAG, String.format("service %s lost", service.getServiceName()));
            String name = service.getServiceName();
            if (!TextUtils.isEmpty(name)) {
                discoveredServices.remove(name);
            }
        }

    }

    @Override
    public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        L.e(TAG, "Discovery failed: Error code:" + errorCode);
        // Clearing the flag lets a later startDiscovery try again.
        running = false;

    }

    @Override
    public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        L.e(TAG, "Discovery failed: Error code:" + errorCode);

    }

    public Set<String> getDiscoveredServices() {
        return discoveredServices;
    }

    public final void stopDiscovery() {
        L.i(TAG, "dns-sd stopDiscovery" );
        try {
            if (running){
                // Cleared before the system call so a repeated stopDiscovery does nothing, and so
                // the restart in onDiscoveryStopped sees discovery as not running and starts it.
                running = false;
                try {
                    NsdManagerInstance.INSTANCE.getNsdManager(ThingSmartSdk.getApplication()).stopServiceDiscovery(this);
                }catch (Exception e){
                    e.printStackTrace();
                    // The system never calls back for a stop it refused: end it here, so a waiting
                    // stop listener is answered.
                    onDiscoveryStopped(SERVICE_TYPE);
                }

            }
        } catch (Throwable e) {
            L.w(TAG, "stopDiscovery", e);
        }
    }

    public void startDiscovery() {
        // Clearing destroyed here re-enables the automatic restart after a stop.
        destroyed = false;
        L.i(TAG, "dns-sd startDiscovery");
        try {
            if (!running) {
                // Set before discoverServices, so a second call while the first is pending does
                // nothing.
                running = true;
                try {
                    NsdManagerInstance.INSTANCE.getNsdManager(ThingSmartSdk.getApplication()).discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, this);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            L.w(TAG, "startDiscovery", e);
        }
    }

    /**
     * The listener fires from onDiscoveryStopped, after discovery has been restarted; if discovery
     * is not running there is nothing to stop, and it fires at once.
     */
    public void setStopListener(DiscoveryStopListener stopListener){
        if (!running) {
            stopListener.onDiscoveryStopped();
            return;
        }
        // Stored before stopDiscovery, because that call may run onDiscoveryStopped synchronously
        // when the system refuses the stop.
        this.stopListener = stopListener;

        stopDiscovery();
    }
}
