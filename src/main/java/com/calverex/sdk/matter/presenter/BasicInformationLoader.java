package com.calverex.sdk.matter.presenter;

import chip.devicecontroller.ChipClusters;

import java.util.Map;

/**
 * Builds the BasicInformation cluster of a connected device (endpoint 0) for ClusterManager.
 */
public class BasicInformationLoader extends ClusterManager.ClusterLoader<ChipClusters.BasicInformationCluster> {

    public BasicInformationLoader(ClusterManager manager) {
        manager.super();
    }

    @Override
    public void populateClusters(long devicePointer, Map<String, ChipClusters.BasicInformationCluster> cacheMap) {
        cacheMap.put("BasicCluster", new ChipClusters.BasicInformationCluster(devicePointer, 0));
    }
}
