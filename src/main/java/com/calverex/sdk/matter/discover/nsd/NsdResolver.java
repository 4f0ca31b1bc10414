/*
 * Resolves DNS-SD service names for the CHIP stack, mostly through a bound Android resolve
 * service, and answers some names from local data. resolve() tries three local sources in order:
 * the shared-device map (entries under 10 minutes old), the address held by CommissioningSession,
 * and a 30-second result cache. Each local answer is delivered through ThingExecutor. Otherwise it
 * records a ResolveTaskBean under the service name and queues the name. A single-thread executor
 * runs resolveLoop, which takes names off the deque and sends each to the bound
 * INsdResolveService, with a 4-second timeout posted on a main-looper handler. A first failure
 * parks the task in pendingTasks and destroys the service; names parked there are pushed to the
 * front of the queue when the service connects, and a second failure drops the task.
 */
package com.calverex.sdk.matter.discover.nsd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import chip.devicecontroller.NetworkLocation;
import chip.platform.ChipMdnsCallback;
import chip.platform.ServiceResolver;

import com.calverex.sdk.matter.discover.bean.SharedDeviceLocation;
import com.calverex.sdk.matter.nsd.INsdResolveService;
import com.calverex.sdk.matter.nsd.IResolveListener;
import com.calverex.sdk.matterlib.CommissioningSession;
import com.calverex.sdk.matterlib.IpAddressResponse;
import com.calverex.sdk.matterlib.MdnsServiceCallback;
import com.calverex.sdk.matterlib.ResolveTaskBean;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.ThingSmartNetWork;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * Reached through getInstance. Its state is touched by the CHIP caller, the main-looper handler,
 * the resolve executor thread and binder callbacks, which is why the maps are concurrent and the
 * flags volatile.
 */
public class NsdResolver implements ServiceResolver {
    public static final String LOG_TAG = "onlineManager NsdResolver";

    public static final String ACTION_NSD = "thing.intent.action.nsd";

    public static final String THING_PREFIX = "thing";

    /**
     * Set in onServiceConnected and nulled in onServiceDisconnected; stopResolveService2 calls
     * destroy on it and swallows whatever that throws, including the null case.
     */
    public volatile INsdResolveService resolveService;

    //防止一直解析不到，最多等待4S，超时后按解析失败处理
    public static final long RESOLVE_TIMEOUT_MS = 4 * 1000;

    /**
     * The message obj is the exact service-name string passed to obtainMessage.
     * Handler.removeMessages(what, obj) compares obj by reference, so each listener cancels only
     * the timeout for its own name.
     */
    public static final int MSG_RESOLVE_TIMEOUT = 233;

    /**
     * Sentinel pushed to the head of the queue to wake a resolveLoop blocked in take(); the loop
     * skips it and re-checks its flags.
     */
    public static final String STOP_RESOLVE_COMMAND = "StopResolve";

    public static NsdResolver getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * INSTANCE is built when this holder class is first initialised, normally by getInstance.
     */
    public static class SingletonHolder {
        public static NsdResolver INSTANCE = new NsdResolver();
    }

    /**
     * Pairs a resolved NsdServiceInfo with the elapsedRealtime at which it was stored;
     * matchCachedService serves it only while it is younger than 30000 ms.
     */
    public static class CachedService {
        public NsdServiceInfo serviceInfo;
        public long resolvedAtMillis;

        public CachedService(NsdServiceInfo serviceInfo, long resolvedAtMillis) {
            this.serviceInfo = serviceInfo;
            this.resolvedAtMillis = resolvedAtMillis;
        }
    }

    //单线程执行resolveLoop
    public final ExecutorService resolveExecutor = Executors.newSingleThreadExecutor();

    //当前Service是否启动
    public volatile boolean serviceConnected = false;
    //当前服务是否停止
    public volatile boolean serviceStopped = false;

    //待解析的serviceName队列
    public final LinkedBlockingDeque<String> pendingQueue =
            new LinkedBlockingDeque<>();
    //serviceName -> resolveTaskBean，首次解析失败的任务
    public final Map<String, ResolveTaskBean> pendingTasks = new ConcurrentHashMap<>();
    //serviceName -> resolveTaskBean
    public final Map<String, ResolveTaskBean> resolveTasks = new ConcurrentHashMap<>();
    /**
     * Written by the success listener, matchThingWifiDevice and matchSharedDevice. Stale entries
     * are removed only when looked up; onDestroy2 empties the map, clear2 does not.
     */
    public Map<String, CachedService> resolvedServices = new ConcurrentHashMap<>();

    /**
     * Runs on the main thread 4000 ms after a name is sent to the service. The local named
     * serviceType actually holds the queued service name. If the task is still in resolveTasks,
     * the name has not succeeded yet and counts as a failure.
     */
    public Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String serviceType = (String) msg.obj;
            ResolveTaskBean resolveTaskBean = resolveTasks.get(serviceType);

            L.i(LOG_TAG, "handle resolve timeout: serviceName = " + serviceType +
                    " resolveTaskBean=" + resolveTaskBean);
            if (resolveTaskBean != null) {
                handleResolveFailure(serviceType, resolveTaskBean);
            } else {
                L.i(LOG_TAG, "handle resolve timeout, resolveTaskBean is empty.");
            }
        }
    };

    /**
     * Bind callbacks for NsdResolveService. Connecting starts a new resolveLoop; disconnecting
     * stops the old loop and rebinds unless onDestroy2 ran.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                L.i(LOG_TAG, "NsdResolver Service started.");
                resolveService = INsdResolveService.Stub.asInterface(service);
                //服务连上后，把首次失败的任务重新加到队列最前面
                if (!pendingTasks.isEmpty()) {
                    // Tasks parked by a first failure stay in resolveTasks, so resolveLoop finds
                    // their beans again. Each addFirst lands ahead of the one before it, so they
                    // run in reverse iteration order.
                    for (Map.Entry<String, ResolveTaskBean> entry : pendingTasks.entrySet()) {
                        ResolveTaskBean tempTaskBean = entry.getValue();
                        pendingQueue.addFirst(tempTaskBean.serviceName);
                    }
                }
            } catch (Throwable t) {
                L.w(LOG_TAG, "onServiceConnected", t);
            }
            // Set after the try, so the loop still starts if requeuing throws. It must be true
            // before startResolver2, or resolveLoop's while test fails at once and the loop ends.
            serviceConnected = true;
            startResolver2(resolveService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            L.i(LOG_TAG, "NsdResolver Service disconnected.");
            // Clearing the flag first means the loop, woken by the sentinel below, sees it is
            // disconnected and exits instead of taking real names.
            serviceConnected = false;
            //当离线的时候，resolveLoop阻塞在take调用了，我们进行stop显式恢复
            try {
                // A loop blocked in take() would otherwise keep waiting and consume the next real
                // name with the old service reference.
                pendingQueue.addFirst(STOP_RESOLVE_COMMAND);
            } catch (Throwable t) {
                L.e(LOG_TAG, "onServiceDisconnected", t);
            }
            resolveService = null;
            //未主动停止时重新启动服务
            if (!serviceStopped) {
                // startNsdService resets serviceStopped and binds again, and the next
                // onServiceConnected starts a fresh loop.
                startNsdService(ThingSmartNetWork.getAppContext());
            } else {
                L.i(LOG_TAG, "service be stop, should not restart.");
            }
        }
    };

    //共享设备的地址，10分钟内有效
    public ConcurrentHashMap<String, SharedDeviceLocation> sharedDevices = new ConcurrentHashMap<String, SharedDeviceLocation>();

    /**
     * Null arguments are ignored. A repeated name overwrites the earlier entry and refreshes its
     * timestamp, restarting its 10-minute window in matchSharedDevice.
     */
    public void addSharedDevice(String operationalDeviceName, NetworkLocation networkLocation) {
        if (operationalDeviceName == null || networkLocation == null) {
            L.w(LOG_TAG, "addSharedDevice operationalDeviceName or networkLocation is null");
            return;
        }

        L.i(LOG_TAG, "addSharedDevice operationalDeviceName = " + operationalDeviceName + " networkLocation = " + networkLocation);

        sharedDevices.put(operationalDeviceName, new SharedDeviceLocation(networkLocation, SystemClock.elapsedRealtime()));
    }

    public void clearSharedDevices() {
        sharedDevices.clear();
    }

    /**
     * Any Throwable is swallowed, so a caller cannot tell whether destroy reached the service.
     */
    public void stopResolveService2() {
        L.i(LOG_TAG, "stopResolveService() called.");
        try {
            resolveService.destroy();
        } catch (Throwable t) {
            //服务可能已断开，忽略
        }
    }

    @Override
    public void publish(String serviceName, String serviceType, String host, int port, String[] interfaceName, byte[][] txt, String[] addresses) {
        L.w(LOG_TAG, "Not support yet.");
    }

    /**
     * Idempotent through serviceStopped. The flag is set before destroy so that a following
     * onServiceDisconnected does not rebind. A later startNsdService, for example from resolve,
     * clears the flag again.
     */
    public void onDestroy2() {
        if (serviceStopped) {
            L.i(LOG_TAG, "onDestroy() already stop.");
            return;
        }
        L.i(LOG_TAG, "onDestroy() called.");

        serviceStopped = true;
        resolvedServices.clear();
        clear2();
        stopResolveService2();
    }

    @Override
    public void removeServices() {
        L.w(LOG_TAG, "Not support yet.");
    }

    /**
     * The first shortcut that matches answers and returns true, and the name is never queued. A
     * queued name returns at once; its answer comes later from the listener or timeout path. A
     * second call for the same name before completion replaces the bean in resolveTasks, so the
     * newer callback is the one answered.
     */
    @Override
    public void resolve(String serviceName, String serviceType, long callbackHandle, long contextHandle, ChipMdnsCallback callback) {
        L.i(LOG_TAG, "Starting dns-sd resolve for '" + serviceName +"'");

        if (matchSharedDevice(serviceName, serviceType, callbackHandle, contextHandle, callback)) {
            L.i(LOG_TAG, "match shared device.");
            return;
        }
        if (matchThingWifiDevice(serviceName, serviceType, callbackHandle, contextHandle, callback)) {
            L.i(LOG_TAG, "match thing wifi device.");
            return;
        }

        //检查缓存并处理
        if (matchCachedService(serviceName, serviceType, callbackHandle, contextHandle, callback)) {
            L.i(LOG_TAG, "The service has been resolved in 30 seconds, ignore it.");
            return;
        }

        //确保NSD服务已启动
        startNsdService(ThingSmartNetWork.getAppContext());

        L.d(LOG_TAG, "thing_matter Starting resolve '" + serviceName + "'");
        ResolveTaskBean resolveTaskBean = new ResolveTaskBean(serviceName, serviceType, callbackHandle,
                contextHandle, callback);
        resolveTasks.put(serviceName, resolveTaskBean);
        // A nonzero callbackHandle jumps the queue. For example, a name queued with handle 0 waits
        // behind a name queued afterwards with handle 5.
        if (callbackHandle != 0L) {
            //callbackHandle不为0时优先解析
            pendingQueue.addFirst(serviceName);
        } else {
            pendingQueue.addLast(serviceName);
        }
    }

    /**
     * Answers directly when the name equals the host of the commissioning session's device
     * address. IPv4 is preferred, with IPv6 as fallback. deviceAddress is cleared once the host
     * matches, even if no IP is present or it cannot be parsed, so a given address is used for
     * only one match. The SII, SAI and T attributes are fixed values copied into the answer.
     */
    public final boolean matchThingWifiDevice(String serviceName, String serviceType, long callbackHandle, long contextHandle, ChipMdnsCallback callback) {
        IpAddressResponse ipAddressResponse = CommissioningSession.getInstance().deviceAddress;
        if (ipAddressResponse != null && TextUtils.equals(serviceName, ipAddressResponse.host)) {
            String ip;

            ip = ipAddressResponse.ipv4;
            if (TextUtils.isEmpty(ip)) {
                ip = ipAddressResponse.ipv6;
            }

            //只有matched了才置空,其他不清除
            CommissioningSession.getInstance().deviceAddress = null;

            if (!TextUtils.isEmpty(ip)) {
                L.i(LOG_TAG, "use device ip '" + ip + "' directly.");

                NsdServiceInfo serviceInfo = new NsdServiceInfo();
                serviceInfo.setServiceName(serviceName);
                serviceInfo.setServiceType(serviceType);
                serviceInfo.setPort(ipAddressResponse.port);

                serviceInfo.setAttribute("SII", "200");
                serviceInfo.setAttribute("SAI", "300");
                serviceInfo.setAttribute("T", "1");

                try {
                    // An unparsable address makes this return false, so resolve() falls through to
                    // the cache check and the bound service.
                    serviceInfo.setHost(InetAddress.getByName(ip));
                } catch (UnknownHostException e) {
                    L.w(LOG_TAG, "setHost error, continue resolve");
                    return false;
                }

                // Caching here lets a repeat resolve within 30 s be answered by matchCachedService
                // after deviceAddress has been cleared.
                resolvedServices.put(serviceName, new CachedService(serviceInfo, SystemClock.elapsedRealtime()));

                // The callback is handed to ThingExecutor rather than called inline; the true
                // result is returned regardless.
                ThingExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
                    @Override
                    public void run() {
                        callback.handleServiceResolve(serviceName, serviceType, serviceInfo.getHost().getHostName(), serviceInfo.getHost().getHostAddress(), serviceInfo.getPort(), serviceInfo.getAttributes(), callbackHandle, contextHandle);
                    }
                });

                return true;
            }
        }

        return false;
    }

    /**
     * Each call submits another loop to the single-thread executor. A new loop starts only after
     * the previous one has returned, which the disconnect sentinel makes happen.
     */
    public void startResolver2(INsdResolveService resolveService) {
        L.i(LOG_TAG, "startResolver() called.");
        resolveExecutor.execute(() -> resolveLoop(resolveService));
    }

    //从队列中逐个取出serviceName进行解析，直到服务停止或断开
    private void resolveLoop(INsdResolveService resolveService) {
        // Both flags are re-read after every take, so stopping relies on something being put into
        // the queue.
        while (!serviceStopped && serviceConnected) {
            try {
                L.d(LOG_TAG, "waiting data...");
                String serviceName = pendingQueue.take();
                L.d(LOG_TAG, "take data, serviceName = " + serviceName);

                if (TextUtils.equals(STOP_RESOLVE_COMMAND, serviceName)) {
                    L.i(LOG_TAG, "receive stop command.");
                    continue;
                }

                final String resolvingServiceName = serviceName;

                // Null when clear2 has emptied resolveTasks or the name already finished, for
                // example a duplicate queue entry after success.
                final ResolveTaskBean resolveTaskBean = resolveTasks.get(serviceName);
                if (resolveTaskBean == null) {
                    L.w(LOG_TAG, "The task is empty, seems to be cleared by destroy.");
                    continue;
                }

                NsdServiceInfo serviceInfo = new NsdServiceInfo();
                serviceInfo.setServiceName(resolveTaskBean.serviceName);
                serviceInfo.setServiceType(resolveTaskBean.serviceType);

                final ChipMdnsCallback chipMdnsCallback = resolveTaskBean.callback;
                Message message = timeoutHandler.obtainMessage(MSG_RESOLVE_TIMEOUT, resolvingServiceName);
                // Armed before the binder call, so a service that never answers or a call that
                // throws still ends in handleResolveFailure after 4000 ms.
                timeoutHandler.sendMessageDelayed(message, RESOLVE_TIMEOUT_MS);

                // The loop does not wait for the listener; it returns to take() as soon as this
                // call returns. Listener methods run on binder threads.
                resolveService.resolve(serviceInfo, new IResolveListener.Stub() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        // The failure is recorded under the name carried in the returned service
                        // info.
                        timeoutHandler.removeMessages(MSG_RESOLVE_TIMEOUT, resolvingServiceName);
                        //首次失败重启服务重试，再次失败则放弃
                        L.w(LOG_TAG, "resolve failed: " + serviceInfo);
                        String serviceName = serviceInfo.getServiceName();

                        handleResolveFailure(serviceName, resolveTaskBean);
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        timeoutHandler.removeMessages(MSG_RESOLVE_TIMEOUT, resolvingServiceName);

                        //把当前解析的service信息缓存起来，如果短时间内解析到同一个服务，直接返回解析结果
                        String currentServiceName = serviceInfo.getServiceName();
                        InetAddress hostAddress = serviceInfo.getHost();
                        // With no host the result is treated as a resolve failure.
                        if (hostAddress == null) {
                            L.e(LOG_TAG, "thing_matter Resolved , host is empty.");
                            handleResolveFailure(resolvingServiceName, resolveTaskBean);
                            return;
                        }
                        // Cached only after the host is known, so matchCachedService always gets a host.
                        resolvedServices.put(currentServiceName, new CachedService(serviceInfo, SystemClock.elapsedRealtime()));

                        L.i(LOG_TAG, "thing_matter Resolved service success \ud83d\ude04'" + currentServiceName + "' to " + hostAddress.getHostAddress());
                        // Removing both entries means a late timeout or a duplicate queue entry
                        // finds no task and does nothing.
                        pendingTasks.remove(currentServiceName);
                        resolveTasks.remove(currentServiceName);

                        // Answers with the name, type and handles from the original request, not
                        // the values in the returned info.
                        chipMdnsCallback.handleServiceResolve(resolveTaskBean.serviceName, resolveTaskBean.serviceType, hostAddress.getHostName(), hostAddress.getHostAddress(), serviceInfo.getPort(), serviceInfo.getAttributes(), resolveTaskBean.callbackHandle, resolveTaskBean.contextHandle);

                    }
                });
            } catch (Throwable t) {
                // Exceptions, such as a dead binder during resolve, are logged and the loop
                // continues; the timeout already posted turns that name into a failure.
                t.printStackTrace();
                L.w(LOG_TAG, "startResolver", t);
            }
        }
        L.i(LOG_TAG, "Stop resolver success. serviceStopFlag: " + serviceStopped + "serviceRunning: " + serviceConnected);
    }

    /**
     * Entries older than 600000 ms are left in the map and fall through to the next check; they
     * are never removed here. An address that cannot be parsed returns false in the same way.
     */
    public final boolean matchSharedDevice(String serviceName, String serviceType, long callbackHandle, long contextHandle, ChipMdnsCallback callback) {
        SharedDeviceLocation sharedDeviceLocation = sharedDevices.get(serviceName);
        if (sharedDeviceLocation != null && SystemClock.elapsedRealtime() - sharedDeviceLocation.timestamp < 600000L) {
            L.i(LOG_TAG, "match shared device, use device ip '" + sharedDeviceLocation.networkLocation.getIpAddress() + "' directly.");

            NsdServiceInfo serviceInfo = new NsdServiceInfo();
            serviceInfo.setServiceName(serviceName);
            serviceInfo.setServiceType(serviceType);
            serviceInfo.setPort(sharedDeviceLocation.networkLocation.getPort());

            serviceInfo.setAttribute("SII", "200");
            serviceInfo.setAttribute("SAI", "300");
            serviceInfo.setAttribute("T", "1");

            try {
                serviceInfo.setHost(InetAddress.getByName(sharedDeviceLocation.networkLocation.getIpAddress()));
            } catch (UnknownHostException e) {
                L.w(LOG_TAG, "setHost error, continue resolve");
                return false;
            }

            resolvedServices.put(serviceName, new CachedService(serviceInfo, SystemClock.elapsedRealtime()));

            ThingExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
                @Override
                public void run() {
                    callback.handleServiceResolve(serviceName, serviceType, serviceInfo.getHost().getHostName(), serviceInfo.getHost().getHostAddress(), serviceInfo.getPort(), serviceInfo.getAttributes(), callbackHandle, contextHandle);
                }
            });

            return true;
        }

        return false;
    }

    /**
     * Two-strike rule shared by the timeout handler and the listener. First failure of X: X is
     * absent from pendingTasks, so it is stored there and the service is destroyed; X is pushed
     * back to the front of the queue on the next connect. Second failure: X is found, removed from
     * both maps, and an MdnsServiceCallback is told through onServiceResolved(name, type). Other
     * callback types get no call.
     */
    public final void handleResolveFailure(String serviceName, ResolveTaskBean resolveTaskBean) {
        L.i(LOG_TAG, "restartResolve");
        ResolveTaskBean tempTaskBean = pendingTasks.get(serviceName);
        if (tempTaskBean == null) {
            //首次失败：记录任务并停止服务，服务重连后重新解析
            pendingTasks.put(serviceName, resolveTaskBean);
            L.i(LOG_TAG, "The serviceName resolve failed first, stop the service and retry.");
            // Retrying depends on destroy leading to onServiceDisconnected, which rebinds while
            // serviceStopped is false.
            stopResolveService2();
        } else {
            //再次失败：清理任务
            L.i(LOG_TAG, "The serviceName resolve failed second, ignore it.");
            pendingTasks.remove(serviceName);
            ResolveTaskBean tempBean = resolveTasks.remove(serviceName);
            // 将 ServiceResolved 构造为 nsdDiscover 超时
            if (tempBean != null) {
                ChipMdnsCallback tmepChipMdnsCallback = tempBean.callback;
                if (tmepChipMdnsCallback instanceof MdnsServiceCallback) {
                    ((MdnsServiceCallback) tmepChipMdnsCallback).onServiceResolved(tempBean.serviceName, tempBean.serviceType);
                }
            }
        }
    }

    /**
     * Leaves resolvedServices intact. A timeout message still posted afterwards finds no task and
     * only logs.
     */
    public void clear2() {
        L.i(LOG_TAG, "clear() called.");
        pendingQueue.clear();
        resolveTasks.clear();
        pendingTasks.clear();
        clearSharedDevices();
    }

    /**
     * Names of type "_matterc._udp." always bypass the cache. Example: stored at 100000 ms and
     * looked up at 125000 gives 25000 < 30000, so it is served. At 131000 the age is 31000, so the
     * entry is removed and resolve goes on to queue the name.
     */
    public final boolean matchCachedService(String serviceName, String serviceType, long callbackHandle, long contextHandle, ChipMdnsCallback callback) {
        if (TextUtils.equals("_matterc._udp.", serviceType)) {
            L.i(LOG_TAG, "The service is matter udp, should resolve every time.");
            return false;
        }

        CachedService cachedService = resolvedServices.get(serviceName);
        if (cachedService != null) {
            if ((SystemClock.elapsedRealtime() - cachedService.resolvedAtMillis) < 30000L) {
                ThingExecutor.getInstance().excutorCallerRunsPolicy(new Runnable() {
                    @Override
                    public void run() {
                        NsdServiceInfo serviceInfo = cachedService.serviceInfo;
                        callback.handleServiceResolve(serviceName, serviceType, serviceInfo.getHost().getHostName(), serviceInfo.getHost().getHostAddress(), serviceInfo.getPort(), serviceInfo.getAttributes(), callbackHandle, contextHandle);
                    }
                });
                return true;
            }
            L.i(LOG_TAG, "The service has been resolved more than 30 seconds, remove it.");
            resolvedServices.remove(serviceName);
        }

        return false;
    }

    /**
     * Clears serviceStopped so a previous onDestroy2 does not block later rebinding.
     * serviceConnected becomes true only in onServiceConnected, so every call made before the
     * connection arrives starts and binds again.
     */
    public void startNsdService(Context context) {
        L.d(LOG_TAG, "try to start nsd service");
        serviceStopped = false;
        try {
            if (!serviceConnected) {
                L.d(LOG_TAG, "serviceConnected: " + serviceConnected + " NsdResolveService");
                Intent intent = new Intent(context, NsdResolveService.class);
                intent.setAction(ACTION_NSD);
                intent.addCategory(THING_PREFIX);
                L.d(LOG_TAG, "startService in foreground");
                // Starting as well as binding keeps the service running independently of this
                // binding. Any failure is caught and logged.
                context.startService(intent);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                L.d(LOG_TAG, "service started");
            }
        } catch (Throwable throwable) {
            L.e(LOG_TAG, "Start service failed: ", throwable);
        }
    }

}
