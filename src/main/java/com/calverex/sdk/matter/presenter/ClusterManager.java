/*
 * Caches Matter cluster objects per connected device pointer and keeps a fabricId_nodeId key that
 * points at that pointer, so repeated requests for the same cluster reuse one instance. Each
 * public getter builds a fresh loader subclass and calls loadCluster. That call checks the
 * callback and the fabric's controller, asks the connection manager for a device pointer and
 * records the key mapping. It then creates the per-pointer map if needed and, under the shared
 * LOCK, either retries on an expired session or has the subclass populate the map before returning
 * the cluster stored under the requested name. removeClusters and clearClusters drop entries from
 * both maps.
 */
package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.ChipClusters;

import com.calverex.sdk.matter.api.ConnectedDeviceCallback;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.smart.android.common.utils.L;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Matter 集群管理器，负责缓存和复用连接设备后返回的 Cluster 实例，并根据 fabricId + nodeId 键
 * 维护对应的设备指针。
 */
public class ClusterManager {
    public static final String TAG = "thing_matter  ClusterManager";
    /**
     * Joins fabricId and nodeId into the devicePointerMap key, e.g. fabricId 1 and nodeId 42 give
     * "1_42"; every lookup in this class builds the key the same way.
     */
    public static final String KEY_SEPARATOR = "_";

    /**
     * Single shared instance; both maps are instance fields, so every caller that goes through it
     * sees the same cache.
     */
    public static final ClusterManager INSTANCE = new ClusterManager();
    /**
     * Static monitor that every loader holds while it checks session expiry and populates
     * clusters, so those steps run one at a time across all devices and cluster types.
     */
    public static final Object LOCK = new Object();

    /**
     * 缓存结构:
     * <pre>
     * key: devicePointer
     * value: map{
     *      key: cluster name
     *      value: Cluster instance
     *  }
     * </pre>
     */
    public final Map<Long, Map<String, ? extends ChipClusters.BaseChipCluster>> clusterMap = new ConcurrentHashMap<>();
    /**
     * 设备指针映射表，存储 fabricId_nodeId → devicePointer。
     */
    public final Map<String, Long> devicePointerMap = new ConcurrentHashMap<>();

    /**
     * 根据 fabricId + nodeId 清理缓存的集群实例与设备指针映射。
     *
     * @param fabricId 设备所属 Fabric ID
     * @param nodeId   Matter 节点 ID
     */
    public void removeClusters(long fabricId, long nodeId) {
        String id = fabricId + KEY_SEPARATOR + nodeId;
        // The key mapping is removed first; if no pointer was recorded for this key, the cluster
        // cache is left untouched.
        Long devicePointer = devicePointerMap.remove(id);
        if (devicePointer != null) {
            L.i(TAG, "remove cluster holder. " + id);
            Map<String, ? extends ChipClusters.BaseChipCluster> clusterMap = this.clusterMap.remove(devicePointer);
            if (clusterMap != null) {
                // The inner map is emptied as well, so a loader still holding a reference to it
                // finds no cached clusters.
                clusterMap.clear();
                L.i(TAG, "remove cluster holder success.");
            }
        }
    }

    /**
     * 获取基础信息集群实例。
     *
     * @param fabricId 设备所属 Fabric ID
     * @param nodeId   Matter 节点 ID
     * @param callback 集群获取回调，成功时返回集群实例，失败时 cluster 为 null
     */
    public void getBasicInformationCluster(long fabricId, long nodeId, ClusterCallback<ChipClusters.BasicInformationCluster> callback) {
        // Each call uses a new loader, so retryCount starts at 0 for every request; the name
        // passed here is the key the loader reads the result from after population.
        new BasicInformationLoader(this).loadCluster("BasicCluster", fabricId, nodeId, callback);
    }

    /**
     * 获取管理员配网集群实例。
     *
     * @param fabricId 设备所属 Fabric ID
     * @param nodeId   Matter 节点 ID
     * @param callback 集群获取回调，成功时返回集群实例，失败时 cluster 为 null
     */
    public void getAdministratorCommissioningCluster(long fabricId, long nodeId, ClusterCallback<ChipClusters.AdministratorCommissioningCluster> callback) {
        new AdministratorCommissioningLoader(this).loadCluster("AdministratorCommissioningCluster", fabricId, nodeId, callback);
    }

    /**
     * 获取操作凭证集群实例。
     *
     * @param fabricId 设备所属 Fabric ID
     * @param nodeId   Matter 节点 ID
     * @param callback 集群获取回调，成功时返回集群实例，失败时 cluster 为 null
     */
    public void getOperationalCredentialsCluster(long fabricId, long nodeId, ClusterCallback<ChipClusters.OperationalCredentialsCluster> callback) {
        new OperationalCredentialsLoader(this).loadCluster("OperationalCredentialsCluster", fabricId, nodeId, callback);
    }

    /**
     * 获取网络配置集群实例。
     *
     * @param fabricId 设备所属 Fabric ID
     * @param nodeId   Matter 节点 ID
     * @param callback 集群获取回调，成功时返回集群实例，失败时 cluster 为 null
     */
    public void getNetworkCommissioningCluster(long fabricId, long nodeId, ClusterCallback<ChipClusters.NetworkCommissioningCluster> callback) {
        new NetworkCommissioningLoader(this).loadCluster("NetworkCommissioningCluster", fabricId, nodeId, callback);
    }

    /**
     * 清理所有缓存的集群实例与设备指针映射。
     */
    public void clearClusters() {
        L.i(TAG, "clear cluster holder.");
        // Only the outer maps are cleared; inner cluster maps are not emptied for anyone still
        // holding them.
        devicePointerMap.clear();
        clusterMap.clear();
    }

    /**
     * 判断给定设备指针是否对应的会话已经过期。
     *
     * @param devicePointer 设备指针
     * @return true 代表会话过期，需要重新连接后再获取集群
     */
    public final boolean isSessionExpired(long devicePointer) {
        return ThingMatterCredentials.INSTANCE.sessionExpired(devicePointer);
    }

    /**
     * 获取访问控制集群实例。
     *
     * @param fabricId 设备所属 Fabric ID
     * @param nodeId   Matter 节点 ID
     * @param callback 集群获取回调，成功时返回集群实例，失败时 cluster 为 null
     */
    public void getAccessControlCluster(long fabricId, long nodeId, ClusterCallback<ChipClusters.AccessControlCluster> callback) {
        new AccessControlLoader(this).loadCluster("AccessControlCluster", fabricId, nodeId, callback);
    }

    /**
     * 集群加载抽象类，封装了集群获取、重试与连接管理逻辑，具体集群创建由子类实现。
     *
     * @param <T> 目标集群类型
     */
    public abstract class ClusterLoader<T extends ChipClusters.BaseChipCluster> {

        /**
         * Counts expired-session retries for this loader instance only; with the limit of 2 in
         * retryLoadCluster, a request makes at most two loadCluster attempts before it fails.
         */
        public int retryCount = 0;

        public void loadCluster(String clusterName, long fabricId, long nodeId, ClusterCallback<T> callback) {
            L.d(TAG, clusterName + " fabricId=" + fabricId + " nodeId=" + nodeId);

            // With no callback there is nobody to notify, so the request ends before any
            // connection attempt.
            if (callback == null) {
                L.w(TAG, clusterName + " callback is null.");
                return;
            }
            if (ChipDeviceControllerManager.getInstance().getControllerByFabricId(fabricId) == null) {
                L.e(TAG, clusterName + " DeviceController is uninitialized.");
                // A device pointer of 0 with a null cluster is the result reported on every
                // failure path.
                callback.onResult(0, null);
                return;
            }

            // 通过连接管理器获取已连接设备的 devicePointer
            ThingMatterDeviceConnectManager.INSTANCE.getConnectedDevicePointer(fabricId, nodeId, new ConnectedDeviceCallback() {
                @Override
                public void onDeviceConnected(long devicePointer) {
                    L.d(TAG, clusterName + "onDeviceConnected devicePointer=" + devicePointer);
                    // When no pointer is recorded for this key yet, clusters already cached under
                    // the returned pointer were not registered through this key, so they are
                    // emptied before the mapping is stored and fresh ones are built below.
                    if (devicePointerMap.get(fabricId + KEY_SEPARATOR + nodeId) == null) {
                        // 没有该设备的指针映射，清除该指针下可能残留的旧集群缓存
                        Map<String, ? extends ChipClusters.BaseChipCluster> clusters = clusterMap.get(devicePointer);
                        if (clusters != null) {
                            L.i(TAG, "remove expired clusters.");
                            clusters.clear();

                        }
                        //更新缓存 devicePointer
                        devicePointerMap.put(fabricId + KEY_SEPARATOR + nodeId, devicePointer);
                    }

                    // Unchecked cast: one inner map holds every cluster type of the device, so
                    // entries are typed only by what each subclass stores.
                    Map<String, T> clusters = (Map<String, T>) clusterMap.get(devicePointer);

                    // A pointer seen for the first time gets an empty concurrent map that
                    // populateClusters fills.
                    if (clusters == null) {
                        L.i(TAG, clusterName + " new holder");
                        clusters = new ConcurrentHashMap<>();
                        clusterMap.put(devicePointer, clusters);
                    }

                    synchronized (LOCK) {
                        if (isSessionExpired(devicePointer)) {
                            // The stale instance is dropped and the whole lookup repeats through
                            // the connection manager; trace: a first expiry sets retryCount to 1
                            // and retries, and a second sets it to 2, so retryLoadCluster reports
                            // failure.
                            clusters.remove(clusterName);
                            L.i(TAG, clusterName + " device session is expired");
                            retryCount++;
                            retryLoadCluster(clusterName, fabricId, nodeId, callback);
                            return;
                        }

                        // Populating only when the name is missing reuses a cached cluster; the
                        // subclass has to store its cluster under the same name given to
                        // loadCluster, or the callback below receives null.
                        if (clusters.get(clusterName) == null) {
                            L.i(TAG, clusterName + " new cluster");
                            populateClusters(devicePointer, clusters);
                        }
                    }

                    L.i(TAG, clusters.get(clusterName) + " result success.");
                    // The map is read again after the lock is released; the result is whatever is
                    // stored under clusterName at that moment.
                    callback.onResult(devicePointer, (T) clusters.get(clusterName));
                }

                @Override
                public void onConnectionFailure(long nodeId, String error) {
                    L.e(TAG, clusterName + " onConnectionFailure: " + error);
                    // This nodeId parameter shadows the outer one; the failure is reported with
                    // the usual 0 pointer and null cluster.
                    callback.onResult(0, null);
                }
            });
        }

        public void retryLoadCluster(String clusterName, long fabricId, long nodeId, ClusterCallback<T> callback) {
            L.i(TAG, clusterName + " retryCount: " + retryCount);
            // Stops once two expired sessions have been seen; the counter is never reset, so the
            // limit covers the whole request.
            if (retryCount >= 2) {
                callback.onResult(0, null);
                return;
            }
            loadCluster(clusterName, fabricId, nodeId, callback);
        }

        /**
         * Subclasses create their cluster for the given device pointer and put it into cacheMap;
         * the call runs while LOCK is held.
         */
        public abstract void populateClusters(long devicePointer, Map<String, T> cacheMap);
    }

    /**
     * 集群获取的回调接口。
     *
     * @param <T> 要返回的集群类型
     */
    public interface ClusterCallback<T extends ChipClusters.BaseChipCluster> {
        /**
         * 集群获取完成后的回调，失败时 cluster 为 null。
         *
         * @param devicePointer 与集群关联的设备指针
         * @param cluster       成功时返回的集群实例
         */
        void onResult(long devicePointer, T cluster);
    }
}
