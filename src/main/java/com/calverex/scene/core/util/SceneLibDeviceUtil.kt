// Interim: the scene library's DeviceUtil (smart/scene/lib/util/DeviceUtil.kt) stays out of the
// build until the scene services come in; this holds the one member the scene core calls, doing
// the same lookup. Drop this file when that folder enters the build.
package com.calverex.smart.scene.lib.util

import com.calverex.sdk.core.PluginManager
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.sdk.bean.DeviceBean

object DeviceUtil {

    fun getDevice(deviceId: String): DeviceBean? {
        return PluginManager.service(IThingDevicePlugin::class.java)
            .getThingSmartDeviceInstance().getDev(deviceId)
    }
}
