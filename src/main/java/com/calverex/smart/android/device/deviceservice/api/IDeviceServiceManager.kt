/*
 * Contract for managing service relations between client and server devices: query a device's
 * supported roles, discover, confirm, cancel and sync services, and look up the devices on each
 * side. Requests report completion through an IResultCallback, while service events are delivered
 * to registered DeviceServiceListener instances.
 */
package com.calverex.smart.android.device.deviceservice.api

import com.calverex.smart.android.device.deviceservice.bean.ServiceCancel
import com.calverex.smart.android.device.deviceservice.bean.ServiceInfo
import com.calverex.smart.android.device.deviceservice.bean.SupportServices
import com.calverex.smart.sdk.api.IResultCallback

interface IDeviceServiceManager {
    /**
     * 获取支持的服务
     */
    fun getSupportServices(devId: String): SupportServices?

    /**
     * 发现服务
     */
    fun serviceDiscovery(devId: String, service: String, callback: IResultCallback)

    /**
     * Answers a discovered service with the given permit flag; the result arrives through
     * callback.
     */
    fun serviceConfirm(serviceInfo: ServiceInfo, permit: Boolean, callback: IResultCallback)

    /**
     * 关闭服务client2server
     */
    fun serviceCancel(serviceCancel: ServiceCancel, callback: IResultCallback)

    /**
     * 同步服务关系client & server2server
     */
    fun serviceSync(
        devId: String,
        serviceName: String,
        serverDeviceIds: List<String>,
        callback: IResultCallback
    )

    /**
     * Nullable result, so callers must handle null as well as an empty list.
     */
    fun getServerDevices(service: String): List<String>?

    fun getClientDevices(service: String): List<String>?

    fun addDeviceServiceListener(listener: DeviceServiceListener)

    fun removeDeviceServiceListener(listener: DeviceServiceListener)

}
