package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.ChipClusters;

import java.util.Map;

/**
 * Builds the AdministratorCommissioning cluster of a connected device (endpoint 0) for ClusterManager.
 */
public class AdministratorCommissioningLoader extends ClusterManager.ClusterLoader<ChipClusters.AdministratorCommissioningCluster> {

    public AdministratorCommissioningLoader(ClusterManager manager) {
        manager.super();
    }

    @Override
    public void populateClusters(long devicePointer, Map<String, ChipClusters.AdministratorCommissioningCluster> cacheMap) {
        cacheMap.put("AdministratorCommissioningCluster", new ChipClusters.AdministratorCommissioningCluster(devicePointer, 0));
    }
}
