/*
 * Mutable bridge information: an enable value, plus ssid, password, hide and follow values; enable
 * is the only argument with no default.
 */
package com.calverex.smart.android.device.bridge.bean

class DeviceBridgeInfo(
    enable: Int,
    ssid: String? = null,
    passwd: String? = null,
    hide: Int = 0,
    follow: Int = 0
) {
    var enable = enable
        get() = field
        set(value){field = value}
    var ssid: String? = ssid
        get() = field
        set(value) { field = value }
    var passwd: String? = passwd
        get() = field
        set(value) { field = value }
    var hide = hide
        get() = field
        set(value) { field = value }
    var follow = follow

    /**
     * passwd is left out of the printed text, and hide and follow print as isHide and isFollow.
     */
    override fun toString(): String {
        return "DeviceBridgeInfo(enable=$enable, ssid=$ssid, isHide=$hide, isFollow=$follow)"
    }


}
