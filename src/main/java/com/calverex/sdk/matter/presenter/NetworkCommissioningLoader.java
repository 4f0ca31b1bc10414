package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.ChipClusters;

import java.util.Map;

/**
 * Builds the NetworkCommissioning cluster of a connected device (endpoint 0) for ClusterManager.
 */
public class NetworkCommissioningLoader extends ClusterManager.ClusterLoader<ChipClusters.NetworkCommissioningCluster> {

    public NetworkCommissioningLoader(ClusterManager manager) {
        manager.super();
    }

    @Override
    public void populateClusters(long devicePointer, Map<String, ChipClusters.NetworkCommissioningCluster> cacheMap) {
        cacheMap.put("NetworkCommissioningCluster", new ChipClusters.NetworkCommissioningCluster(devicePointer, 0));
    }
}
