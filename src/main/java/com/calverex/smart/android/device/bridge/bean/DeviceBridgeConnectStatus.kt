/*
 * Mutable bridge connection status for one device id: a result code and a nullable list of
 * DeviceBridgeConnectInfo entries.
 */
package com.calverex.smart.android.device.bridge.bean

class DeviceBridgeConnectStatus(devId: String?, resCode: Int, staList: List<DeviceBridgeConnectInfo>?) {
  var devId: String? = devId
        get() = field
        set(value) { field = value }
    var resCode :Int = resCode
        get() = field
        set(value) { field = value }
    var staList: List<DeviceBridgeConnectInfo>? = staList
        get() = field
        set(value) { field = value }

    /**
     * The list prints through each entry's own toString, so every entry shows its mac, ip and
     * rssi.
     */
    override fun toString(): String {
        return "DeviceBridgeConnectStatus(devId=$devId, resCode=$resCode, staList=$staList)"
    }

}
