/*
 * Callback contract for device-service events; instances are registered and removed through
 * IDeviceServiceManager's add and remove listener methods.
 */
package com.calverex.smart.android.device.deviceservice.api

import com.calverex.smart.android.device.deviceservice.bean.ServiceCancel
import com.calverex.smart.android.device.deviceservice.bean.ServiceInfo
import com.calverex.smart.android.device.deviceservice.bean.ServiceResponse

interface DeviceServiceListener {
    fun onDiscovered(serviceInfo: ServiceInfo)
    /**
     * permit is passed beside serviceInfo, which also has its own nullable permit field.
     */
    fun onConfirmed(serviceInfo: ServiceInfo, permit: Boolean)
    fun onCanceled(serviceCancel: ServiceCancel)
    fun onSyncResponse(devId:String,data:ServiceResponse)
}
