/*
 * Keeps one BLE mesh proxy controller, chosen from the cached device list, and forwards every mesh
 * operation to it. A main-looper handler runs resetProxy on a timer. When no controller is held,
 * it builds a BleMeshController for a suitable device and asks it to become the proxy.
 * SetProxyCallback then either stores it as targetBleMeshController or records the device in
 * failProxyDeviceBean. A check that holds a controller or starts an attempt schedules the next
 * check after three seconds. A check that finds no candidate schedules nothing, so the search
 * resumes only through trySetProxy or the offline listener. Operations made with no proxy report
 * error "220" to their callback, or return null, false or nothing.
 */
package com.calverex.sdk.ble.core.blemesh

import android.os.Looper
import android.text.TextUtils
import com.calverex.sdk.bluetooth.BleMeshDeviceUtils
import com.calverex.sdk.bluetooth.BleRouter
import com.calverex.sdk.bluetooth.MeshNodeCache
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.blemesh.ble.IBleMeshController
import com.calverex.smart.android.blemesh.ble.IBleMeshDataReceiver
import com.calverex.smart.android.blemesh.ble.IBleMeshNetKey
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.common.utils.SafeHandler
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.device.bean.CommunicationEnum
import com.calverex.smart.sdk.api.IDevListener
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.api.IThingDevice
import com.calverex.smart.sdk.bean.DeviceBean

object BleMeshControllerManager : IBleMeshController, IBleMeshNetKey {

    private val TAG = "BleMeshControllerManager"
    /**
     * Delay between checks while a proxy is held or an attempt has just started.
     */
    private val HEART_BEAT_TIME_MILLIS = 3000.toLong()
    private val HEART_BEAT_WHAT = 0

    /**
     * Null until SetProxyCallback.onSuccess stores a controller. It is cleared when setProxy fails
     * or the proxy device goes offline. Every forwarding method below reads it without taking the
     * lock that resetProxy holds.
     */
    internal var targetBleMeshController: BleMeshController? = null

    // Looked up on each use: a value taken when the object first loads stays null (or a stale
    // plug-in) when the device plug-in is registered later.
    private val thingDevicePlugin: IThingDevicePlugin?
        get() = PluginManager.service(IThingDevicePlugin::class.java)

    /**
     * Handle whose listener watches the current proxy device; registerListener replaces it.
     */
    private var thingDevice: IThingDevice? = null

    // Devices that failed to become the proxy; skipped when choosing a new one
    internal val failProxyDeviceBean: HashMap<String, DeviceBean> = HashMap()

    /**
     * Created on first use and bound to the main looper, so each check runs on the main thread.
     */
    private val heartBeatHandler: SafeHandler by lazy {
        SafeHandler(Looper.getMainLooper()) { msg ->
            if (msg.what == HEART_BEAT_WHAT) {
                resetProxy()
            }
            false
        }
    }
    private val devListener: IDevListener = object : IDevListener {
        override fun onDevInfoUpdate(devId: String?) {}

        override fun onDpUpdate(devId: String?, dpStr: String?) {
            L.i(TAG, "onDpUpdate, devId" + devId + " , dpsStr" + dpStr)
        }

        override fun onRemoved(devId: String?) {
            L.i(TAG, "onRemoved, devId" + devId)
        }

        // Only the offline case acts. The controller stops receiving BLE data and the field is
        // cleared, so the check one second later looks for a new proxy.
        override fun onStatusChanged(devId: String?, online: Boolean) {
            if (!online) {
                targetBleMeshController?.let { BleRouter.getInstance().removeDeviceListener(it) }
                targetBleMeshController = null
                heartBeat(1000);
            }
        }

        override fun onNetworkStatusChanged(devId: String?, status: Boolean) {}
    }

    /**
     * Removes an earlier failure for a mesh device so that device can be picked again. A null bean
     * or a non-mesh device still triggers the check one second later.
     */
    fun trySetProxy(deviceBean: DeviceBean?) {
        deviceBean?.let {
            if (BleMeshDeviceUtils.isBleMeshDevice(deviceBean)) {
                val devId = deviceBean.devId
                if (!TextUtils.isEmpty(devId) && failProxyDeviceBean.containsKey(devId)) {
                    failProxyDeviceBean.remove(devId)
                }
            }
        }
        heartBeat(1000)
    }

    // Schedules the next proxy check, replacing any pending one
    internal fun heartBeat(delayTime: Long) {
        heartBeatHandler.removeMessages(HEART_BEAT_WHAT)
        heartBeatHandler.sendEmptyMessageDelayed(HEART_BEAT_WHAT, delayTime)
    }

    /**
     * Drops the listener from the previous handle before registering on the new device, so
     * devListener follows one device at a time. A null bean changes nothing.
     */
    internal fun registerListener(deviceBean: DeviceBean?) {
        deviceBean?.let {
            thingDevice?.unRegisterDevListener()
            thingDevice = thingDevicePlugin?.newDeviceInstance(deviceBean.devId)
            thingDevice?.registerDevListener(devListener)
        }
    }

    @Synchronized
    internal fun resetProxy() {
        if (targetBleMeshController == null) {
            L.i(TAG, "[set proxy] targetBleMeshController is null")
            thingDevicePlugin?.devListCacheManager?.let { cacheManager ->
                cacheManager.devList?.let {
                    L.i(TAG, "[set proxy] start set targetBleMeshController")
                    for (index in 0 until it.size) {
                        val deviceBean = it?.get(index)
                        if (deviceBean == null) {
                            continue
                        }
                        val devId = deviceBean.devId
                        if (failProxyDeviceBean.containsKey(devId)) {
                            continue
                        }
                        if (deviceBean.getCommunicationOnline(CommunicationEnum.BLE)
                            && BleMeshDeviceUtils.isBleMeshDevice(deviceBean)
                        ) {
                            val meshNode = MeshNodeCache.getInstance().getNode(deviceBean.uuid)
                            val bleMeshController =
                                BleMeshController(deviceBean, meshNode, BleMeshManager.bleMeshBean)
                            bleMeshController.setProxy(SetProxyCallback(bleMeshController,deviceBean,devId))
                            // The field stays null until the callback runs. If no answer comes
                            // within three seconds, the next check starts another attempt,
                            // possibly on the same device.
                            heartBeat(HEART_BEAT_TIME_MILLIS)
                            break
                        }
                    }
                }
            }
        } else {
            // With a proxy held, the check only keeps the timer running.
            heartBeat(HEART_BEAT_TIME_MILLIS)
        }
    }

    /**
     * With no proxy the receiver is dropped; it is not kept for a later proxy.
     */
    override fun addBleMeshDataReceiver(bleMeshDataReceiver: IBleMeshDataReceiver?) {
        targetBleMeshController?.addBleMeshDataReceiver(bleMeshDataReceiver)
    }

    /**
     * Without a proxy the callback gets error "220" at once; with a null callback nothing is
     * reported.
     */
    fun delProxy(callback: IThingResultCallback<Int>?) {
        targetBleMeshController?.let { it.delProxy(callback) }
            ?: callback?.onError(
                "220",
                "BLE_MESH_ERROR_CODE_NO_PROXY"
            )

    }

    override fun getMeshDeviceList(): List<DeviceBean>? {
        return targetBleMeshController?.meshDeviceList
    }

    /**
     * Returns cached mesh devices whose mesh id equals the current bleMeshBean's, whose node id is
     * non-empty and whose category equals the argument. With no mesh bean, only devices whose mesh
     * id is null match. A null category matches devices with no product bean or no category.
     */
    override fun getMeshGroupDeviceByCategory(category: String?): List<DeviceBean> {
        val deviceBeans = ArrayList<DeviceBean>()
        thingDevicePlugin?.devListCacheManager?.devList?.let {
            for (device in it) {
                BleMeshDeviceUtils.getMeshId(device).let { meshId ->
                    if (meshId == BleMeshManager.bleMeshBean?.meshId) {
                        if (!BleMeshDeviceUtils.getNodeId(device).isNullOrEmpty()) {
                            if (BleMeshDeviceUtils.isBleMeshDevice(device)) {
                                if (device.productBean?.category == category) {
                                    deviceBeans.add(device)
                                }
                            }
                        }
                    }
                }
            }
        }
        return deviceBeans
    }

    /**
     * Only groupType 9 yields devices; any other value returns an empty list. The filter is the
     * same as above, except the node id only has to be non-null, so an empty id passes.
     */
    override fun getMeshGroupDeviceByCategory(category: String?, groupType: Int): List<DeviceBean> {
        val deviceBeans = ArrayList<DeviceBean>()
        if (groupType == 9) {
            thingDevicePlugin?.devListCacheManager?.devList?.let {
                for (device in it) {
                    if (BleMeshDeviceUtils.isBleMeshDevice(device)) {
                        device.let { deviceBean ->
                            BleMeshDeviceUtils.getMeshId(deviceBean).let { meshId ->
                                if (meshId == BleMeshManager.bleMeshBean?.meshId) {
                                    if (BleMeshDeviceUtils.getNodeId(device) != null) {
                                        if (deviceBean.productBean?.category == category) {
                                            deviceBeans.add(deviceBean)
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
        }
        return deviceBeans
    }

    /**
     * Null when no proxy is held.
     */
    override fun getProxyDeviceBean(): DeviceBean? {
        return targetBleMeshController?.proxyDeviceBean
    }

    override fun groupOpt(devId: String?, localIds: List<String>?, opt: Int, callback: IResultCallback?) {
        L.i(TAG, "[groupOpt] devId: " + devId + ", opt: " + opt + " ,localIds: " + localIds)
        targetBleMeshController?.let { it.groupOpt(devId, localIds, opt, callback) }
            ?: callback?.onError(
                "220",
                "BLE_MESH_ERROR_CODE_NO_PROXY"
            )

    }

    /**
     * False when no proxy is held.
     */
    override fun isConnected(): Boolean {
        return targetBleMeshController?.isConnected ?: false
    }

    /**
     * Like the other forwarders, this fails with "220" when no proxy is held instead of waiting
     * for one.
     */
    override fun multicastDps(localId: String?, dps: String?, callback: IResultCallback?) {
        L.i(TAG, "[multicastDps] localId: " + localId + ", dps: " + dps)
        targetBleMeshController?.let { it.multicastDps(localId, dps, callback) }
            ?: callback?.onError(
                "220",
                "BLE_MESH_ERROR_CODE_NO_PROXY"
            )
    }

    override fun publishDps(devId: String?, dps: String?, callback: IResultCallback?) {
        L.i(TAG, "[publishDps] devId: " + devId + ", dps: " + dps)
        targetBleMeshController?.let { it.publishDps(devId, dps, callback) }
            ?: callback?.onError(
                "220",
                "BLE_MESH_ERROR_CODE_NO_PROXY"
            )
    }

    override fun publishDpsNoAck(devId: String?, dps: String?, callback: IResultCallback?) {
        L.i(TAG, "[publishDpsNoAck] devId: " + devId + ", dps: " + dps)
        targetBleMeshController?.let { it.publishDpsNoAck(devId, dps, callback) }
            ?: callback?.onError(
                "220",
                "BLE_MESH_ERROR_CODE_NO_PROXY"
            )
    }

    override fun queryDps(devId: String?, dps: String?, callback: IResultCallback?) {
        L.i(TAG, "[queryDps] devId: " + devId + ", dps: " + dps)
        targetBleMeshController?.let { it.queryDps(devId, dps, callback) }
            ?: callback?.onError(
                "220",
                "BLE_MESH_ERROR_CODE_NO_PROXY"
            )
    }

    override fun queryGroupList(devId: String?, callback: IThingResultCallback<List<Int>>?) {
        L.i(TAG, "[queryGroupList] devId: " + devId)
        targetBleMeshController?.let { it.queryGroupList(devId, callback) }
            ?: callback?.onError(
                "220",
                "BLE_MESH_ERROR_CODE_NO_PROXY"
            )
    }

    override fun removeBleMeshDataReceiver(bleMeshDataReceiver: IBleMeshDataReceiver?) {
        targetBleMeshController?.removeBleMeshDataReceiver(bleMeshDataReceiver)
    }

    override fun updateNetKey(devId: String?, netKey: String?, callback: IResultCallback?) {
        L.i(TAG, "[updateNetKey] devId: " + devId)
        targetBleMeshController?.let { it.updateNetKey(devId, netKey, callback) }
            ?: callback?.onError(
                "220",
                "BLE_MESH_ERROR_CODE_NO_PROXY"
            )

    }

}
