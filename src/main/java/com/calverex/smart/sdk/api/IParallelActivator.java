package com.calverex.smart.sdk.api;

import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.MultiModeActivatorBean;

/**
 *  This interface is used for Multi-pattern parallel distribution network
 *  
 *  BLE+Wifi can coexist to achieve rapid network distribution.
 */
public interface IParallelActivator {
    /**
     * BLE+Wifi parallel network distribution,
     * Start the BLE+Wifi parallel network distribution mode.
     *
     * @param activatorBean BLE+Wifi parallel network distribution mode configuration data.
     * @param multiModeListener Callback interface.
     */
    void startActivator(MultiModeActivatorBean activatorBean, IThingResultCallback<String> multiModeListener);

    /**
     * Stop BLE+Wifi parallel network distribution.
     *
     * @param multiModeKey BLE+Wifi parallel distribution network mode identifier.
     */
    void stopActivator(String multiModeKey);
}
