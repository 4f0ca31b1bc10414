/*
 * Serializable reply to a bridge configuration request: a required result code, plus the ssid,
 * password, hide and follow values, which default to null or zero.
 */
package com.calverex.smart.android.device.bridge.bean

import java.io.Serializable

class DeviceBridgeConfigure(
    resCode: Int,
    ssid: String? = null,
    passwd: String? = null,
    hide: Int = 0,
    follow: Int = 0
) : Serializable {
    var resCode :Int = resCode
        get() = field
        set(value) { field = value }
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
     * passwd is left out of the printed text, and the hide and follow values print under the
     * labels isHide and isFollow.
     */
    override fun toString(): String {
        return "DeviceBridgeConfigure(resCode=$resCode, ssid=$ssid, isHide=$hide, isFollow=$follow)"
    }


}
