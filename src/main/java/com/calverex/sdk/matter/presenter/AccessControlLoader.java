package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.ChipClusters;

import java.util.Map;

/**
 * Builds the AccessControl cluster of a connected device (endpoint 0) for ClusterManager.
 */
public class AccessControlLoader extends ClusterManager.ClusterLoader<ChipClusters.AccessControlCluster> {

    public AccessControlLoader(ClusterManager manager) {
        manager.super();
    }

    @Override
    public void populateClusters(long devicePointer, Map<String, ChipClusters.AccessControlCluster> cacheMap) {
        cacheMap.put("AccessControlCluster", new ChipClusters.AccessControlCluster(devicePointer, 0));
    }
}
