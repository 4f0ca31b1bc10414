package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.ChipClusters;

import java.util.Map;

/**
 * Builds the OperationalCredentials cluster of a connected device (endpoint 0) for ClusterManager.
 */
public class OperationalCredentialsLoader extends ClusterManager.ClusterLoader<ChipClusters.OperationalCredentialsCluster> {

    public OperationalCredentialsLoader(ClusterManager manager) {
        manager.super();
    }

    @Override
    public void populateClusters(long devicePointer, Map<String, ChipClusters.OperationalCredentialsCluster> cacheMap) {
        cacheMap.put("OperationalCredentialsCluster", new ChipClusters.OperationalCredentialsCluster(devicePointer, 0));
    }
}
