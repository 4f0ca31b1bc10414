package com.calverex.sdk.matter.activator;

import android.content.Context;

import com.calverex.sdk.matter.api.IMatterSupportCallback;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.ConnectDeviceBuilder;

/**
 * Implemented by the bridging side and registered through IMatterSupport. It reports commissioning
 * results back to the bridge.
 */
public interface IMatterBridge {

    /**
     * 连接设备
     *
     * @param connectDeviceBuilder 连接设备的相关信息
     * @param iMatterSupportCallback  回调相关信息
     */
    void connectDevice(Context context, ConnectDeviceBuilder connectDeviceBuilder, IMatterSupportCallback iMatterSupportCallback);

    /**
     * 通知桥接方，commissioning complete
     *
     * @param node 设备相关信息
     * @param nodeId iResultCallback
     */
    void sendCommissioningComplete(String node, IResultCallback nodeId);


    /**
     * 通知桥接方，commissioning error
     *
     * @param node 设备相关信息
     * @param nodeId iResultCallback
     */
    void sendCommissioningError(String node, IResultCallback nodeId);
}
