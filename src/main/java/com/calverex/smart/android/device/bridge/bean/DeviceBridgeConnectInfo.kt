/*
 * Mutable record of a MAC, an IP and a signal strength, all nullable strings.
 */
package com.calverex.smart.android.device.bridge.bean

/**
 * Only mac has a default, so ip and rssi must always be passed, even if as null.
 */
class DeviceBridgeConnectInfo(mac: String? = null, ip: String?, rssi: String?) {
    var mac: String? = mac
        get() = field
        set(value) { field = value }
    var ip : String? = ip
        get() = field
        set(value) { field = value }
    var rssi :String? = rssi
        get() = field
        set(value) { field = value }

    override fun toString(): String {
        return "DeviceBridgeConnectInfo( mac=$mac, ip=$ip, rssi=$rssi)"
    }

}
