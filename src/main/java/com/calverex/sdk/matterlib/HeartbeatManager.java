/*
 * Probes every connected Matter node in turn on a one-thread scheduler. Each pass takes a fresh
 * iterator over the connected nodes and reads each node's vendor id, moving on only when that read
 * answers, so one probe is in flight at a time. A node that is offline, has an expired session, or
 * fails the read twice is removed from the connection state. When the iterator runs out, the next
 * pass is scheduled heartbeatIntervalSeconds later. executorService doubles as a run marker:
 * startHeartbeat creates it, stopHeartbeat nulls it, and callbacks from a stopped run find a
 * different value and do nothing.
 */
package com.calverex.sdk.matterlib;

import com.calverex.sdk.matter.clusters.MatterClustersOperate;
import com.calverex.sdk.matter.presenter.ThingMatterCredentials;
import com.calverex.sdk.matter.presenter.connect.ConnectBridgeDeviceManager;
import com.calverex.sdk.matter.presenter.connect.bean.ConnectedNode;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 定时发送心跳管理类
 */
public class HeartbeatManager {
    public static final String HEARTBEAT_TAG = "onlineManager " + " DeviceHeartBeatManager";
    public static final HeartbeatManager INSTANCE = new HeartbeatManager();
    /**
     * Counts failed reads for the node being probed; it is reset when the next node is taken from
     * the iterator.
     */
    public int retryCount = 0;
    /**
     * 每隔60S发送一次心跳包
     */
    public static volatile int heartbeatIntervalSeconds = 60;
    public ScheduledExecutorService executorService;

    public HeartbeatManager() {
    }

    public static HeartbeatManager getInstance() {
        return INSTANCE;
    }

    public void startHeartbeat() {
        L.i(HEARTBEAT_TAG, "startHeartbeat");
        // Heartbeats are skipped entirely on API level 24 and below.
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.N) {
            L.i(HEARTBEAT_TAG, "startHeartbeat: ignore");
            return;
        }
        Map<String, ConnectedNode> hashMap = ConnectionStateManager.getInstance().getConnectedNodes();
        if (hashMap == null || hashMap.isEmpty()) {
            L.d(HEARTBEAT_TAG, "startHeartbeat connectedNodeHashMap is null or empty, return");
            return;
        }
        // A second start while running is ignored, so only one chain of passes exists.
        if (executorService != null) {
            L.d(HEARTBEAT_TAG, "DeviceHeartBeatManager is already started");
            return;
        }
        executorService = Executors.newScheduledThreadPool(1);
        scheduleHeartbeat(0);
    }

    public final void sendHeartbeat(Iterator<ConnectedNode> iterator, ConnectedNode connectedNode) {
        // A non-null connectedNode means that node is retried; null means the next node is taken.
        if (iterator.hasNext() || connectedNode != null) {
            if (connectedNode == null) {
                retryCount = 0;
                connectedNode = iterator.next();
            } else {
                L.i(HEARTBEAT_TAG, "sendHeartbeat retry, retryCount=" + retryCount);
            }
            L.i(HEARTBEAT_TAG, "sendHeartbeat device=" + connectedNode.devId);
            if (executorService == null) {
                L.d(HEARTBEAT_TAG, "sendHeartbeat executorService is null, return");
                return;
            }
            // The step runs on the executor with no delay, which keeps every probe and its
            // follow-up on the single scheduler thread.
            ConnectedNode target = connectedNode;
            executorService.schedule(new Runnable() {
                @Override
                public void run() {
                    if (ConnectionStateManager.getInstance().isOnline(target.devId)
                            && !ThingMatterCredentials.INSTANCE.sessionExpired(target.devicePointer)) {
                        readVid(iterator, target);
                    } else {
                        L.i(HEARTBEAT_TAG, "device is offline or session expired, send next heartbeat.");
                        ConnectionStateManager.getInstance().removeConnectedNode(target.operationalDeviceName);
                        sendHeartbeat(iterator, null);
                    }
                }
            }, 0, TimeUnit.SECONDS);
        } else {
            if (executorService == null) {
                L.d(HEARTBEAT_TAG, "sendHeartbeat executorService is null, return");
                return;
            }
            // Once per finished pass, if the high-quality connection manager has no devices, the
            // next resolve task is started.
            if (!HighQualityDeviceConnectionManager.getInstance().hasDevices()) {
                ResolveTaskManager.getInstance().executeNextResolveTask2();
            }
            L.i(HEARTBEAT_TAG, "sendHeartbeat all devices done, do next heartbeat");
            //本次心跳包已经发送完毕，切换到下一次
            scheduleHeartbeat(heartbeatIntervalSeconds);
        }
    }

    public void stopHeartbeat() {
        L.i(HEARTBEAT_TAG, "stopHeartbeat");
        if (executorService != null) {
            // Pending steps are cancelled. Callbacks still in flight then find the executor null
            // or replaced and stop the chain.
            executorService.shutdownNow();
            executorService = null;
        }
    }

    public final void scheduleHeartbeat(long delay) {
        if (executorService == null) {
            L.d(HEARTBEAT_TAG, "sendHeartbeat executorService is null, return");
            return;
        }
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                sendHeartbeat(getConnectedNodeIterator(), null);
            }
        }, delay, TimeUnit.SECONDS);
    }

    public final void readVid(Iterator<ConnectedNode> iterator, ConnectedNode connectedNode) {
        // Captured so an answer that arrives after a stop or restart can be detected and dropped.
        final ScheduledExecutorService owner = executorService;
        MatterClustersOperate.readVid(connectedNode.fabricId, connectedNode.devicePointer, new IThingResultCallback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                if (executorService != owner) {
                    return;
                }
                L.d(HEARTBEAT_TAG, "readVid success, vid=" + result);
                sendHeartbeat(iterator, null);
                // The reachability query is issued after the next probe has already been
                // scheduled.
                ConnectBridgeDeviceManager.INSTANCE.queryReachableStatus(connectedNode.devId);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (executorService != owner) {
                    return;
                }
                L.d(HEARTBEAT_TAG, "readVid fail, errorCode=" + errorCode + ", errorMessage=" + errorMessage);
                // Example: the first failure sets the count to 1 and retries the same node; the
                // second sets it to 2, removes the node and moves on.
                ++retryCount;
                if (retryCount > 1) {
                    L.i(HEARTBEAT_TAG, "sendHeartbeat over 2 times, offline device=" + connectedNode.operationalDeviceName);
                    ConnectionStateManager.getInstance().removeConnectedNode(connectedNode.operationalDeviceName);
                    //尝试2次失败，表示设备已经不在线，则放弃重试，准备发送下一个设备
                    sendHeartbeat(iterator, null);
                } else {
                    sendHeartbeat(iterator, connectedNode);
                }

            }
        });
    }

    public static void setHeartbeatInterval(int interval) {
        heartbeatIntervalSeconds = interval;
    }

    public static Iterator<ConnectedNode> getConnectedNodeIterator() {
        // A fresh iterator is built for each pass, so nodes added between passes are included.
        return ConnectionStateManager.getInstance().getConnectedNodes().values().iterator();
    }

}
