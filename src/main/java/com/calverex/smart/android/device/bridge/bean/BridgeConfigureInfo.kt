/*
 * Mutable holder for a bridge network setting: an ssid, a password and three integer flags, each
 * defaulting to an empty string or zero.
 */
package com.calverex.smart.android.device.bridge.bean

/**
 * ssid can never be null, while passwd may be null; both start as an empty string when not given.
 */
class BridgeConfigureInfo(
    ssid: String = "",
    passwd: String? = "",
    enable: Int = 0,
    hide: Int = 0,
    follow: Int = 0
) {
    var ssid : String = ssid
        get() = field
        set(value) { field = value }
    var passwd: String? = passwd
        get() = field
        set(value) { field = value }
    var enable = enable
        get() = field
        set(value) { field = value }
    var hide = hide
        get() = field
        set(value) { field = value }
    var follow = follow

    override fun toString(): String {
        return "BridgeConfigureInfo(ssid='$ssid', passwd=$passwd, enable=$enable, hide=$hide, follow=$follow)"
    }
}
