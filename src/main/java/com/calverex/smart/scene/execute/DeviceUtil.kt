package com.calverex.smart.scene.execute

import com.calverex.sdk.core.PluginManager
import com.calverex.smart.interior.device.bean.CommunicationEnum
import com.calverex.smart.scene.api.ISceneService
import com.calverex.smart.scene.api.IThingNewScenePlugin
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean
import com.calverex.smart.scene.lib.util.DeviceUtil as CacheUtil

/**
 * The device and group lookups a manual run needs, and the scene service it sends through.
 */
object DeviceUtil {

    /**
     * A getter, so the plug-in is looked up again on every access.
     */
    val sceneService: ISceneService
        get() = PluginManager.service(IThingNewScenePlugin::class.java).sceneServiceInstance()

    /**
     * A null id gives null without touching the cache.
     */
    fun getDevice(deviceId: String?): DeviceBean? = deviceId?.let { CacheUtil.getDevice(it) }

    fun getGroupDevice(groupId: Long): GroupBean? = CacheUtil.getGroupDevice(groupId)

    fun getGroupDevices(groupId: Long): List<DeviceBean>? = CacheUtil.getGroupDevices(groupId)

    /**
     * Reachable without the cloud: on the LAN or by Bluetooth itself, or through a gateway that is
     * on the LAN.
     */
    fun isDeviceLocalOnline(device: DeviceBean): Boolean {
        // Either path is enough on its own: the device's LAN state or its own Bluetooth link.
        if (device.isLocalOnline || device.getCommunicationOnline(CommunicationEnum.BLE)) {
            return true
        }
        // A device whose communication id is its own has no gateway to check. Only the gateway's
        // LAN state counts here, not its Bluetooth.
        val gateway = if (device.communicationId != device.devId) getDevice(device.communicationId) else null
        return gateway?.isLocalOnline == true
    }

    /** A known group whose devices are all reachable without the cloud. */
    fun isGroupDeviceLocalOnline(groupId: Long): Boolean {
        val devices = getGroupDevices(groupId)
        // An unknown or empty group gives false, not the true that all() would give for no
        // elements.
        return !devices.isNullOrEmpty() && devices.all { isDeviceLocalOnline(it) }
    }
}
