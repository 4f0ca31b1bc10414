package com.calverex.smart.sdk.api;

import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

/**
 *  This interface is used for Multi-pattern parallel distribution network
 *  
 *  BLE+Wifi can coexist to achieve rapid network distribution.
 */
public interface IBleWifiActivator {
    /**
     * Start BLE+Wifi parallel network distribution
     * @param activatorBean Multi-mode parallel network distribution data
     * @param multiModeListener Callback interface
     */
    void startActivator(MultiModeActivatorBean activatorBean,IThingResultCallback<String> multiModeListener);

    /**
     * Stop BLE+Wifi parallel network distribution
     * @param multiModeKey {@link String} Multi-mode parallel network distribution key identifier
     */
    void stopActivator(String multiModeKey);
}
