package com.calverex.sdk.matter.activator;

import com.calverex.smart.sdk.api.IThingDataCallback;

/**
 * Lets a Thread device be bridged into a Matter network through a registered IMatterBridge.
 */
public interface IMatterSupport {

    /**
     * 判断thread设备是否支持桥接到 matter 网络
     * @param node Thread设备的devid
     * @param callback 回调判断信息是否支持桥接
     */
    void isThreadDeviceCanAttachedToMatter(String node, IThingDataCallback<Boolean> callback);



    /**
     * 将 Thread 设备桥接到 matter 网络
     *
     * @param node 要桥接的Thread设备
     * @param callback 回调结果
     */
    void attachThreadDeviceToMatter(String node, IThingDataCallback<String> callback);

    /**
     * Only one bridge is registered at a time; unregistering takes no argument.
     */
    void registerMatterSupportBridge(IMatterBridge matterBridge);

    void unregisterMatterSupportBridge();

}
