/*
 * Keeps one DNS-SD browse running at a time through the shared NsdManager and turns each service
 * it finds into a MatterDiscoveryInfo for the registered listener. start() calls stop() first,
 * then registers a discovery listener. Its onServiceFound queues the service and starts a resolve
 * only when nothing else is resolving. Each resolve callback, whether it succeeds or fails, calls
 * resolveNext, which drops the head of the queue and resolves the next service. The queue and the
 * discovery field are guarded by the enum instance's monitor, which start, stop and the callbacks
 * share. A failure to start discovery, or to resolve a service, reaches the listener through
 * onFailure.
 */
package com.calverex.sdk.matter.discover;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.calverex.sdk.matter.api.IHostAddressListener;
import com.calverex.sdk.matterlib.MatterDiscoverHelper;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.MatterDiscoveryInfo;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Browses one DNS-SD service type (commissionable Matter nodes) and resolves each service found,
 * one at a time (Android before 14 allows only one active resolve); the listener gets each one's
 * address and TXT record as a MatterDiscoveryInfo.
 */
public enum NsdUDPResolver {
    INSTANCE;

    private static final String TAG = "thing_matter NsdUDPResolver";

    /**
     * Each use reads this field once into a local. A concurrent setListener(null) between the null
     * check and the call therefore cannot cause a NullPointerException.
     */
    private volatile IHostAddressListener listener;
    /**
     * Holds the listener that the last start() handed to NsdManager. stop() must pass this same
     * object to end the browse, and null means no browse is running.
     */
    private NsdManager.DiscoveryListener discovery;
    // Services found and not yet resolved; the head is the one resolving.
    private final Queue<NsdServiceInfo> unresolved = new ArrayDeque<>();

    public void setListener(IHostAddressListener listener) {
        this.listener = listener;
    }

    public synchronized void start(String type) {
        // Calling stop() first ends any earlier browse and drops its queue, so two start() calls
        // in a row leave only one browse running.
        stop();
        NsdManager nsd = NsdManagerInstance.INSTANCE.getNsdManager(ThingSmartSdk.getApplication());
        discovery = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                fail("" + errorCode, "discovery failed to start");
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
            }

            @Override
            public void onServiceFound(NsdServiceInfo info) {
                synchronized (NsdUDPResolver.this) {
                    unresolved.add(info);
                    // A size of 1 means the queue was empty before this add, so nothing is
                    // resolving and this service starts now; otherwise it waits its turn. Example:
                    // if A, B and C are found quickly, A resolves first, B starts when A's
                    // callback polls A, and C starts after B.
                    if (unresolved.size() == 1) {
                        resolve(info);
                    }
                }
            }

            private void resolve(NsdServiceInfo info) {
                nsd.resolveService(info, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        // The failure is reported and the queue still advances, so a service that
                        // cannot be resolved does not block the ones behind it.
                        fail("" + errorCode, "resolve failed: " + serviceInfo.getServiceName());
                        resolveNext(info);
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        // A missing host is passed on as a null address, and a null result from
                        // buildDiscoveryInfo is not reported to the listener.
                        MatterDiscoveryInfo found = MatterDiscoverHelper.buildDiscoveryInfo(serviceInfo.getAttributes(),
                                serviceInfo.getHost() == null ? null : serviceInfo.getHost().getHostAddress(),
                                serviceInfo.getPort());
                        IHostAddressListener l = listener;
                        if (found != null && l != null) {
                            l.hostAddress(found);
                        }
                        resolveNext(info);
                    }
                });
            }

            // A resolve started before stop() is no longer the head and starts nothing.
            private void resolveNext(NsdServiceInfo info) {
                synchronized (NsdUDPResolver.this) {
                    // The check compares by reference against the exact object queued in
                    // onServiceFound. A service that is reported twice is therefore queued twice
                    // and resolved twice.
                    if (unresolved.peek() != info) {
                        return;
                    }
                    unresolved.poll();
                    if (!unresolved.isEmpty()) {
                        resolve(unresolved.peek());
                    }
                }
            }

            @Override
            public void onServiceLost(NsdServiceInfo info) {
            }
        };
        nsd.discoverServices(type, NsdManager.PROTOCOL_DNS_SD, discovery);
    }

    public synchronized void stop() {
        // The queue is emptied first, so a resolve still in flight finds a null head in
        // resolveNext and starts nothing more.
        unresolved.clear();
        if (discovery != null) {
            try {
                NsdManagerInstance.INSTANCE.getNsdManager(ThingSmartSdk.getApplication()).stopServiceDiscovery(discovery);
            } catch (IllegalArgumentException e) {
                // NsdManager throws this exception for a listener it does not hold. Here it is
                // only logged, and discovery is still cleared below.
                L.w(TAG, "discovery was not running");
            }
            discovery = null;
        }
    }

    public void clear() {
        stop();
    }

    private void fail(String code, String message) {
        // NsdManager error codes arrive here already turned into strings.
        IHostAddressListener l = listener;
        if (l != null) {
            l.onFailure(code, message);
        }
    }
}
