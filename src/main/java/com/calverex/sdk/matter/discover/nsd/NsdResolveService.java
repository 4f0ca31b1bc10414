/*
 * Bound service that resolves a discovered network service by running a direct multicast DNS
 * lookup and the platform NsdManager at once, then reporting a single outcome to the caller's
 * listener. resolve() on the binder resets a shared AtomicInteger and acquires a reference-counted
 * multicast lock before submitting both tasks to the executor. Each path ends in reportResolved or
 * reportResolveFailed, and both bump the counter. The first success is delivered and pins the
 * counter at 2, a failure is delivered only when it is the second result, and the lock is released
 * after delivery.
 */
package com.calverex.sdk.matter.discover.nsd;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.calverex.sdk.matter.nsd.INsdResolveService;
import com.calverex.sdk.matter.nsd.IResolveListener;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.sdk.matterlib.MatterDiscoverHelper;
import com.calverex.sdk.mdns.Lookup;
import com.calverex.sdk.mdns.MulticastDNSService;
import com.calverex.sdk.mdns.ServiceInstance;
import com.calverex.smart.android.common.task.ThingExecutor;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class NsdResolveService extends Service {

    public final String logTag = "matter NsdResolveService";
    public NsdManager nsdManager;
    public WifiManager.MulticastLock multicastLock;

    /**
     * Remote interface returned from onBind; destroy ends the whole process rather than only
     * unbinding.
     */
    public final INsdResolveService.Stub binder = new INsdResolveService.Stub() {

        @Override
        public void resolve(NsdServiceInfo info, IResolveListener listener) {
            CertifiedUtil.logInfo(logTag, "resolveService: " + info + " resolveResultCount :" + resolveResultCount.get());
            //重新进行解析清除上一次的状态
            multicastLock.acquire();
            // Each resolution's two results must be counted from zero; a value left at 2 by an
            // earlier call would make a first success reach 3 and be ignored.
            resolveResultCount.set(0);
            // mdns 与 nsd 同时解析，取先成功的结果
            ThingExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
                @Override
                public void run() {
                    resolveWithMdns(info, listener);
                }
            });
            ThingExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
                @Override
                public void run() {
                    resolveWithNsd(info, listener);
                }
            });
        }

        @Override
        public void destroy() {
            CertifiedUtil.logInfo(logTag, "destroy() called.");
            Process.killProcess(Process.myPid());
        }
    };

    //记录已经解析的服务的次数 0表示还未有服务返回 1表示有一个服务返回 2表示两个服务均返回
    public final AtomicInteger resolveResultCount = new AtomicInteger(0);
    public MulticastDNSService multicastDNSService = null;

    public final void resolveWithNsd(NsdServiceInfo info, IResolveListener listener) {
        nsdManager.resolveService(info, new NsdManager.ResolveListener() {
            @Override
            public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                reportResolveFailed("nsd", serviceInfo, errorCode, listener);
            }

            @Override
            public void onServiceResolved(NsdServiceInfo serviceInfo) {
                reportResolved("nsd", serviceInfo, listener);
            }
        });
    }

    /**
     * Only the first returned instance is converted; an empty result, a null conversion or an
     * IOException each count as one failure with error code -1.
     */
    public final void resolveWithMdns(NsdServiceInfo info, IResolveListener listener) {
        try {
            if (multicastDNSService == null) {
                multicastDNSService = new MulticastDNSService();
            }

            String type = info.getServiceType();
            // Ensures exactly one dot before the domain, e.g. name light with type _matter._tcp
            // gives light._matter._tcp.local.
            type = type.endsWith(".") ? type : type + ".";
            Lookup lookup = new Lookup(info.getServiceName() + "." + type + "local.", 255, 1);
            lookup.setQuerier(multicastDNSService.getQuerier());
            ServiceInstance[] serviceInstances = lookup.lookupServices();

            NsdServiceInfo nsdServiceInfo = null;
            if (serviceInstances.length > 0) {
                nsdServiceInfo = MatterDiscoverHelper.toNsdServiceInfo(serviceInstances[0]);
            }
            if (nsdServiceInfo == null) {
                reportResolveFailed("mdns", info, -1, listener);
            } else {
                reportResolved("mdns", nsdServiceInfo, listener);
            }
        } catch (IOException e) {
            e.printStackTrace();
            reportResolveFailed("mdns", info, -1, listener);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        nsdManager = (NsdManager) this.getSystemService(Service.NSD_SERVICE);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("chipMulticastLock");
        // With reference counting, each acquire in resolve adds a hold, and the lock stays held
        // until as many releases have been made.
        multicastLock.setReferenceCounted(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CertifiedUtil.logInfo(logTag, "onDestroy");
        stopForeground(true);
        // Ends the process after teardown, the same as the binder's destroy call.
        Process.killProcess(Process.myPid());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        CertifiedUtil.logInfo(logTag, "onStartCommand intent：" + intent + " flags: " + flags + " startId: " + startId);
        // The system does not recreate the service after killing it unless a new start is
        // requested.
        return START_NOT_STICKY;
    }

    public final void reportResolveFailed(String from, NsdServiceInfo info, int errorCode, IResolveListener listener) {
        CertifiedUtil.logError(logTag, "serviceResolveFailed from: " + from + " ,resolveResultCount: " + resolveResultCount.get());
        // A first failure returns here so the other path can still succeed. For example, mdns
        // fails (count 1), then nsd fails (count 2), and only then is the listener told; a failure
        // after a success sees 3 and is dropped.
        int count = resolveResultCount.incrementAndGet();
        if (count != 2) {
            CertifiedUtil.logInfo(logTag, "resolveFailed: wait next resolve");
            return;
        }
        if (listener != null) {
            try {
                listener.onResolveFailed(info, errorCode);
            } catch (Exception e) {
                e.printStackTrace();
                CertifiedUtil.logErrorWithCause(logTag, "resolve", e);
            }
        }
        if (multicastLock.isHeld()) {
            multicastLock.release();
        }

    }

    public final void reportResolved(String from, NsdServiceInfo info, IResolveListener listener) {
        CertifiedUtil.logInfo(logTag, "serviceResolvedSuccess: from: " + from + " ,resolveResultCount: " + resolveResultCount.get());
        // A count above 2 means an outcome was already delivered; e.g. nsd succeeding after mdns
        // succeeded goes from 2 to 3 and is ignored.
        int count = resolveResultCount.incrementAndGet();
        if (count > 2) {
            CertifiedUtil.logInfo(logTag, "serviceResolved: resolved has return,ignore");
            return;
        }
        //设置成2表示服务正常解析结束
        resolveResultCount.set(2);
        if (listener != null) {
            try {
                listener.onServiceResolved(info);
            } catch (RemoteException e) {
                e.printStackTrace();
                CertifiedUtil.logErrorWithCause(logTag, "onServiceResolved", e);
            }
        }
        if (multicastLock.isHeld()) {
            multicastLock.release();
        }
    }


}
