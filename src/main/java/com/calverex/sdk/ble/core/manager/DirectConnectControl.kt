/*
 * Sends dp control, dp query and sub-device state query commands to the sub-devices of the gateway
 * mainDevId through thingProtocol, and handles what comes back through the 0x801F listener
 * registered in init. Every outgoing command is built the same way: a JSON object under "data"
 * keyed by cid is serialized with fastjson and prefixed with two header bytes. It is then wrapped
 * in a DeviceDataBean with parentCmd 0x801E and flag {0,3} when it exceeds packetMaxSize. Incoming
 * 0x0040 messages update onlineStatusMap and post online events. Incoming 0x000D messages either
 * merge and push group dps or feed a per-device DeviceDpReporter held in the shared deviceDpCache.
 * Sub-devices are mapped between cid (nodeId) and devId through the device plugin caches, which
 * getSmartManager keeps reachable.
 */
package com.calverex.sdk.ble.core.manager

import android.os.Handler
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.serializer.SerializerFeature
import com.calverex.sdk.ble.core.bean.BLEDpBean
import com.calverex.sdk.ble.core.bean.BLEDpResponseBean
import com.calverex.sdk.ble.core.business.ModuleBusiness
import com.calverex.sdk.ble.core.protocol.api.ActionResponse
import com.calverex.sdk.bluetooth.BleDataUtil
import com.calverex.sdk.bluetooth.DataReceiveListener
import com.calverex.sdk.bluetooth.DeviceDpReporter
import com.calverex.sdk.bluetooth.GroupDpsBusiness
import com.calverex.sdk.bluetooth.GroupDpsDispatcher
import com.calverex.sdk.bluetooth.QueryRespCallback
import com.calverex.sdk.bluetooth.SchemaDpUtil
import com.calverex.sdk.bluetooth.ThingBleProtocol
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.base.ThingSmartSdk
import com.calverex.smart.android.ble.api.DeviceDataBean
import com.calverex.smart.android.common.utils.HexUtil
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.api.IThingGroupPlugin
import com.calverex.smart.interior.device.bean.CommunicationEnum
import com.calverex.smart.interior.device.bean.DeviceRespBean
import com.calverex.smart.interior.device.bean.GroupRespBean
import com.calverex.smart.interior.event.DeviceOnlineStatusEventModel
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.api.IThingDeviceListManager
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 直连控制类
 * 主要用于部分需要直连控制的设备
 */
class DirectConnectControl(

    private val thingProtocol: ThingBleProtocol,

    private val mainDevId: String,

    private val handler: Handler
) {
    /**
     * Members shared by every instance; TYPE_DPS and TYPE_DP_ID choose both the payload shape in
     * sendStructData and the report type passed to DeviceDpReporter.
     */
    companion object {
        const val TYPE_DPS = 0
        const val TYPE_DP_ID = 1
        /**
         * Values compared against the subCmd argument in onReceiveComplete to pick the status
         * branch or the dp report branch.
         */
        const val SUB_CMD_REPORT_DP = 0x000D
        const val SUB_CMD_SUB_DEV_STATE = 0x0040
        const val LOG_TAG = "thingble_DirectConnectControl"
        /**
         * Keyed by sub-device devId and held in the companion, so one reporter per devId is reused
         * across reports and across instances; it is created on the first report with the handler
         * of the instance that received it.
         */
        private val deviceDpCache = ConcurrentHashMap<String, DeviceDpReporter>()

        /**
         * Returns the live map itself, so callers see and can change the same reporters the
         * listener uses.
         */
        fun getDeviceDpCache() = deviceDpCache

        /**
         * 通知设备上下线变更
         */
        @JvmStatic
        fun notifyDeviceOnlineChange(devId: String, isOnline: Boolean) {
            L.d("thingble_DirectConnectControl", "[notifyDeviceOnlineChange] devId:$devId,isOnline:$isOnline")
            val model = DeviceOnlineStatusEventModel()
            model.setFrom(1)
            model.devId = devId
            model.setOnline(isOnline)
            ThingSmartSdk.getEventBus().post(model)
        }
    }

    /**
     * Looked up once at construction and may be null; getSmartManager retries the lookup,
     * setDevicePlugin replaces it, and the 0x0040 handler and querySubDeviceState give up while it
     * is null.
     */
    private var devicePlugin: IThingDevicePlugin? = PluginManager.service(IThingDevicePlugin::class.java)
    //设备在线状态缓存 key为子设备的devId
    private val onlineStatusMap = mutableMapOf<String, Boolean>()

    /**
     * The listener is registered in the constructor and nothing in this class removes it, so it
     * stays attached to thingProtocol for the life of the instance.
     */
    init {
        L.i(LOG_TAG, "[DirectConnectControl] init")
        //监听网关回调，解析子设备上报状态或者状态更新
        thingProtocol.addDataReceiveListener(object : DataReceiveListener {
            override fun getReceiveCmd(): Int {
                //监听0x801F消息
                return 0x801F
            }

            override fun getSubCmd(): Int {
                return SUB_CMD_SUB_DEV_STATE
            }

            // Decodes data as UTF-8 JSON text and branches on subCmd; every path returns false,
            // success included.
            override fun onReceiveComplete(subCmd: Int, data: ByteArray): Boolean {
                L.i(
                    LOG_TAG,
                    "onReceiveComplete subCmd：$subCmd ,data:${String(data, Charsets.UTF_8)}"
                )
                if (subCmd == SUB_CMD_SUB_DEV_STATE) {//子设备状态更新
                    L.i(
                        LOG_TAG,
                        "onReceiveComplete: 0x0040, data:${String(data, Charsets.UTF_8)}"
                    )

                    try {
                        // Malformed text or a missing subdev_stat array throws here and is caught
                        // below, so no status from that message is applied.
                        val statueMap = parseSubDevStatus(String(data, Charsets.UTF_8))
                        statueMap.forEach {
                            val nodeId = it.key
                            val isOnline = it.value
                            // A null devicePlugin ends the whole message on its first entry.
                            devicePlugin ?: return false
                            val subDevBeanList =
                                devicePlugin!!.devListCacheManager.getSubDevList(mainDevId)
                            // Looks the cid up among the cached sub-devices of mainDevId only; a
                            // cid with no match is skipped without a log.
                            val subDevBean = subDevBeanList.firstOrNull { bean ->
                                bean.nodeId == nodeId
                            }

                            if (subDevBean != null) {
                                notifyDeviceOnlineChange(subDevBean.devId, isOnline)
                                onlineStatusMap[subDevBean.devId] = isOnline
                                L.i(
                                    LOG_TAG,
                                    "onReceiveComplete: 0x0040, subDevId:${subDevBean.devId}, isOnline:$isOnline"
                                )
                            }
                        }
                    } catch (e: Exception) {
                        L.e(
                            LOG_TAG,
                            "onReceiveComplete: 0x0040, parseSubDevStatue error:${e.message}"
                        )
                        return false
                    }
                } else if (subCmd == SUB_CMD_REPORT_DP) {
                    L.i(
                        LOG_TAG,
                        "onReceiveComplete: 0x000D"
                    )
                    // A null parse result or a message without cid is dropped.
                    val jsonObject = JSON.parseObject(String(data, Charsets.UTF_8))
                    if (jsonObject == null) {
                        //json解析失败
                        return false
                    }
                    if (!jsonObject.containsKey("cid")){
                        return false
                    }

                    //群控dp更新
                    if (jsonObject.containsKey("mbid")) {
                        // Groups are matched by comparing localId as a string with mbid, e.g. mbid
                        // "12" matches localId 12. Only a matched group ends the message here;
                        // with no match it falls through to the sub-device path using cid.
                        val groupId = jsonObject.getString("mbid")
                        val groupPlugin : IThingGroupPlugin = PluginManager.service(IThingGroupPlugin::class.java) ?: run {
                            L.e(LOG_TAG, "onReceiveComplete: iThingGroupPlugin is null")
                            return false
                        }
                        val groupList = groupPlugin.getGroupCacheInstance().groupList
                        val groupBean =
                            groupList.firstOrNull { bean -> bean.localId.toString() == groupId }
                        if (groupBean != null) {
                            val dpStr = jsonObject.getJSONObject("dps").toString()
                            // The schema comes from the group's product id and version; without it
                            // dpsMap is merged unconverted.
                            val schemaInfo = getSmartManager()
                                ?.getProductBeanByVer(groupBean.productId, groupBean.productVer)
                                ?.schemaInfo
                            // Parsed into a LinkedHashMap because mergeGroupDps takes that type.
                            val dpsMap =JSON.parseObject(dpStr, LinkedHashMapTypeRef())
                            if (schemaInfo != null) {
                                // Only dpsMap is used afterwards, so conversion takes effect only
                                // through changes made to that map.
                                SchemaDpUtil.convertDps(dpsMap, schemaInfo.schemaMap)
                            }
                            val groupRespBean =
                                groupPlugin.getGroupCacheInstance().getGroupRespBean(groupBean.id)
                            // Without a cached GroupRespBean nothing is merged, dispatched or
                            // uploaded, yet the message still ends at the return below.
                            groupRespBean?.let {
                                //合并群控dp
                                mergeGroupDps(
                                    it,
                                    dpsMap
                                )
                                // Dispatches the raw dpStr, not the converted map, after 600 ms on
                                // a new Default-dispatcher scope, while updateGroupDps below
                                // starts at once.
                                CoroutineScope(Dispatchers.Default).launch {
                                    delay(600)
                                    GroupDpsDispatcher.dispatchGroupDps(groupBean.id, dpStr)
                                }
                                GroupDpsBusiness().updateGroupDps(
                                    groupBean.id,
                                    dpStr,
                                    GroupDpUpdateListener()
                                )
                            }

                            return false
                        }
                    }

                    val deviceListManager = getSmartManager()
                    if (deviceListManager == null) {
                        L.e(
                            LOG_TAG,
                            "updateDpStatus: deviceListManager is null"
                        )
                        return false
                    }
                    // Matches devList entries whose parentDevId is mainDevId and whose nodeId
                    // equals cid, so an equal cid under another gateway is not taken.
                    val subDevice =
                        getSmartManager()?.devList?.firstOrNull { item ->
                            item.parentDevId == mainDevId && item.nodeId == jsonObject.getString(
                                "cid"
                            )
                        }

                    if (subDevice == null) {
                        L.e(
                            LOG_TAG,
                            "updateDpStatus: subDevice is null"
                        )
                        return false
                    }
                    // A missing or empty schema drops the report.
                    val schemaBeanMap = deviceListManager.getSchema(subDevice.devId)
                    if (schemaBeanMap.isNullOrEmpty()) {
                        L.e(
                            LOG_TAG,
                            "updateDpStatus: schemaBeanMap get is null"
                        )
                        return false
                    }

                    // Only type "query" gives TYPE_DP_ID; any other value, or no type, gives
                    // TYPE_DPS.
                    val type = if (jsonObject.getString("type") == "query") {
                        TYPE_DP_ID
                    } else {
                        TYPE_DPS
                    }
                    L.i(LOG_TAG, "onReceiveComplete: report type = $type")

                    // One BLEDpBean per dps key, with id the key as an integer and len the length
                    // of the value's string form, e.g. {"1":true,"3":25} gives (1,4) and (3,2). A
                    // missing dps gives an empty list; a key that is not a decimal integer makes
                    // toInt throw, and this branch has no try.
                    val dpList =
                        jsonObject.getJSONObject("dps")?.map {
                            BLEDpBean().apply {
                                id = it.key.toInt()
                                len = it.value.toString().length
                            }
                        } ?: emptyList()

                    // Every dp gets the same timestamp, the current time in whole seconds, keyed
                    // by dp id as a string.
                    val dpTimestampLinkedHashMap = LinkedHashMap<String, Long>()
                    dpList.forEach { dp ->
                        dpTimestampLinkedHashMap[dp.id.toString()] = System.currentTimeMillis() / 1000
                    }

                    val bleDpResponseBean = BLEDpResponseBean().also {
                        it.dpList = dpList
                    }

                    val deviceDpCache = getDeviceDpCache()
                    // Reuses the cached reporter for this devId or creates one bound to this
                    // instance's handler.
                    val deviceDp = deviceDpCache.getOrPut(subDevice.devId)
                    { DeviceDpReporter(handler).also { it.setDevId(subDevice.devId) } }

                    // Enabled, dps and timestamps are all set on the reporter before reportDps is
                    // called.
                    deviceDp.setEnabled(true)
                    deviceDp.setDps(jsonObject.getJSONObject("dps"))
                    deviceDp.setDpTimestamps(dpTimestampLinkedHashMap)
                    deviceDp.reportDps(type, 0, 0, bleDpResponseBean, false)
                }
                return false
            }

            // Errors are only logged; no status changes.
            override fun onReceiveError(errorCode: Int, errorMessage: String?): Boolean {
                L.i(LOG_TAG, "onReceiveError: $errorMessage")
                return false
            }
        })
    }

    /**
     * 通知设备不在线
     */
    fun notifyDeviceDisOnlineChange() {
        // Does nothing when mainDevId is not found. If its BLE link is down but getIsOnline is
        // true, sub-devices keep their status; in every other case, BLE online included, each
        // cached sub-device is set offline in onlineStatusMap and an offline event is posted.
        getSmartManager()?.getDev(mainDevId)?.let {
            val bleIsOnline = it.getCommunicationOnline(CommunicationEnum.BLE)
            if (!bleIsOnline && it.getIsOnline() == true) {
                L.i(LOG_TAG, "[notifyDeviceDisOnlineChange] gateway online, but ble offline")
                return
            }

            val subDevBeanList =
                devicePlugin!!.devListCacheManager.getSubDevList(mainDevId)
            L.i(LOG_TAG, "[notifyDeviceDisOnlineChange] subDevBeanList:$subDevBeanList")
            subDevBeanList.forEach {
                onlineStatusMap[it.devId] = false
                notifyDeviceOnlineChange(it.devId, false)
            }
        }
    }

    fun getSmartManager(): IThingDeviceListManager? {
        // Retries the plugin lookup on every call while devicePlugin is null and keeps any result
        // found.
        if (devicePlugin == null) {
            L.e(LOG_TAG, "getSmartManager: devicePlugin is null")
            devicePlugin = PluginManager.service(IThingDevicePlugin::class.java)
        }
        // Read into a local because Kotlin cannot smart-cast the mutable property after the null
        // check.
        val plugin = devicePlugin
        if (plugin == null) {
            L.e(LOG_TAG, "getSmartManager: devicePlugin is null")
            return null
        }
        return plugin.thingSmartDeviceInstance
    }

    fun setDevicePlugin(devicePlugin: IThingDevicePlugin?) {
        // Passing null makes the next getSmartManager look the plugin up again.
        this.devicePlugin = devicePlugin
    }

    /**
     * 查询dp点
     */
    fun publishDps(devId: String, dps: String, callback: IResultCallback) {
        // Sends dps as dpId through TYPE_DP_ID, which parses it with parseArray, so dps must be a
        // JSON array of dp ids such as "[1,2]"; the header byte is 0x0E.
        sendStructData(devId, TYPE_DP_ID, dps, QueryDpsCallback(callback))
    }

    //返回合并后的map
    fun mergeGroupDps(
        groupRespBean: GroupRespBean,
        dps: LinkedHashMap<String, Any?>
    ): MutableMap<String, Any?> {
        // Reuses the bean's existing map and changes it in place, or starts a HashMap when it is
        // null; incoming values win on equal keys, e.g. {"1":true,"2":10} merged with {"2":20}
        // gives {"1":true,"2":20}.
        val groupDps: MutableMap<String, Any?> = groupRespBean.dps ?: HashMap()
        groupDps.putAll(dps)
        // Written back so that a newly created map is stored on the bean.
        groupRespBean.dps = groupDps
        return groupDps
    }

    /**
     * 解析子设备状态
     */
    fun parseSubDevStatus(statusData: String): MutableMap<String, Boolean> {
        // Reads subdev_stat entries of the form {"cid":..,"status":..}. Status 0 means offline;
        // any other or missing status means online, e.g. [{"cid":"a","status":0},{"cid":"b"}]
        // gives {a=false, b=true}. A repeated cid keeps its last entry.
        val statusArr = JSON.parseObject(statusData).getJSONArray("subdev_stat")
        val result = mutableMapOf<String, Boolean>()
        for (i in 0 until statusArr.size) {
            val statusData = statusArr.getJSONObject(i)
            val cid = statusData.getString("cid")
            val status = statusData.getInteger("status")
            result[cid] = status == null || status != 0
        }
        return result
    }


    /**
     * 子设备是否在线
     */
    fun isSubDevOnline(devId: String): Boolean {
        // A devId never reported, or unknown, reads as offline.
        return onlineStatusMap[devId] ?: false
    }


    /**
     * 发送结构体数据 蓝牙设备下发dp点都是以jsonobject的方式下发
     */
    fun publishDpsObject(devId: String, dps: String, callback: IResultCallback) {
        // dps must be JSON object text such as {"1":true}; TYPE_DPS sends it under dps with cid as
        // a plain string and header byte 0x0C.
        return sendStructData(devId, TYPE_DPS, dps, PublishDpsCallback(callback))
    }

    /**
     * 查询子设备全部dp
     */
    fun queryAllDps(devId: String, callback: IResultCallback) {
        // Sends cid as a one-element array with the device's nodeId, or as an empty array when
        // devId is empty or unknown, plus an empty dpId array, under header 0x0E. Unlike
        // sendStructData, an unknown device still sends instead of reporting an error.
        val dataMap = JSONObject()
        val dataObj = JSONObject()
        if (devId.isNotEmpty()) {
            val bean: DeviceRespBean? = ModuleBusiness.getDeviceRespBean(devId)
            if (bean == null) {
                dataObj["cid"] = JSONArray()
            } else {
                val cidArray = JSONArray()
                cidArray.add(bean.nodeId)
                dataObj["cid"] = cidArray
            }
        } else {
            L.i(LOG_TAG, "[sendStructData] dps is null")
            dataObj["cid"] =JSONArray()
        }
        dataObj["dpId"] = JSONArray()
        dataMap["data"] = dataObj
        // WriteMapNullValue writes null map values as null instead of dropping their keys.
        val dataStr = JSON.toJSONString(dataMap, SerializerFeature.WriteMapNullValue)
        val dataByteArr = BleDataUtil.stringToBytes(dataStr)
        val queryByteArr =
            BleDataUtil.concat(byteArrayOf(0, 0x0e), dataByteArr)

        L.i(LOG_TAG, "[publishStructDps] queryAllDps dataByteArr: ${queryByteArr.contentToString()}")
        val deviceDataBean = DeviceDataBean()
        deviceDataBean.data = queryByteArr
        deviceDataBean.packetMaxSize = thingProtocol.packetMaxSize
        L.d(
            LOG_TAG,
            "[transferDataApp2Device] mIotPacketMaxSize: " + deviceDataBean.packetMaxSize
        )
        var v = 0
        // 包数据大于当前包的最大值，表明需要分包
        if (queryByteArr.size > deviceDataBean.packetMaxSize) v = 0x03
        // Example: a 150-byte payload with packetMaxSize 100 gives flag {0,3}; a payload exactly
        // at the limit keeps {0,0}.
        val flagByte = byteArrayOf(0, v.toByte())

        deviceDataBean.flag = flagByte
        deviceDataBean.parentCmd = 0x801E
        // SyncDpCallback passes the transfer result to callback.
        thingProtocol.transferDataApp2Device(deviceDataBean, SyncDpCallback(callback))
    }

    /**
     * Answers onError(-1) when dps is empty or the device is unknown.
     */
    private fun sendStructData(devId: String, type: Int, dps: String?, response: ActionResponse<Boolean>?) {
        // Both failures answer at once through response and send nothing; with a null response
        // they are only logged.
        if (dps.isNullOrEmpty()) {
            L.e(LOG_TAG, "[sendStructData] dps is null")
            response?.onError(-1, "dps is empty")
            return
        }
        val deviceRespBean: DeviceRespBean = ModuleBusiness.getDeviceRespBean(devId) ?: run {
            response?.onError(-1, "device not found")
            return
        }
        val dataMap = JSONObject()
        val dataObj = JSONObject()
        // TYPE_DPS puts the parsed object under dps and cid as the nodeId string; TYPE_DP_ID puts
        // the parsed array under dpId and wraps cid in a one-element array.
        when (type) {
            TYPE_DPS -> {
                dataObj["dps"] = JSON.parseObject(dps)
                dataObj["cid"] = deviceRespBean.nodeId
            }
            TYPE_DP_ID -> {
                dataObj["dpId"] = JSON.parseArray(dps)
                val cidArray = JSONArray()
                cidArray.add(deviceRespBean.nodeId)
                dataObj["cid"] = cidArray
            }
        }
        dataMap["data"] = dataObj
        val dataStr = JSON.toJSONString(dataMap, SerializerFeature.WriteMapNullValue)
        L.i(LOG_TAG, "[publishStructDps] param data String: $dataStr type: $type")
        val dataByteArr = BleDataUtil.stringToBytes(dataStr)
        // The two header bytes go in front of the JSON bytes: 0x0C for TYPE_DPS and 0x0E for every
        // other type.
        val byteArray = BleDataUtil.concat(byteArrayOf(0, if (type == TYPE_DPS) 0x0C else 0x0E), dataByteArr)
        L.i(LOG_TAG, "[publishStructDps] dataByteArr: " + HexUtil.bytesToHexString(byteArray))
        val deviceDataBean = DeviceDataBean()
        deviceDataBean.data = byteArray
        deviceDataBean.packetMaxSize = thingProtocol.packetMaxSize
        L.d(LOG_TAG, "[transferDataApp2Device] mIotPacketMaxSize: " + deviceDataBean.packetMaxSize)
        var v = 0
        // 包数据大于当前包的最大值，表明需要分包
        if (byteArray.size > deviceDataBean.packetMaxSize) v = 0x03
        val flagByte = byteArrayOf(0, v.toByte())
        deviceDataBean.flag = flagByte
        // 命令标识
        deviceDataBean.parentCmd = 0x801E
        // StructDataCallback forwards the outcome to response.
        thingProtocol.transferDataApp2Device(deviceDataBean, StructDataCallback(response))
    }

    /**
     * 查询子设备状态
     */
    fun querySubDeviceState(
        queryRespCallback: QueryRespCallback?
    ) {
        // Returns without sending when devicePlugin or its sub-device list is null; otherwise
        // every cached sub-device nodeId goes into cid, and an empty list gives an empty array.
        val subDevBeanList =
            devicePlugin?.devListCacheManager?.getSubDevList(mainDevId) ?: return
        val dataArray = ArrayList<Any?>()
        subDevBeanList.forEach {
            dataArray.add(it.nodeId)
        }
        val dataMap = JSONObject()
        val cidArray = JSONArray(dataArray)
        val dataObj = JSONObject()
        dataObj["cid"] = cidArray
        dataMap["data"] = dataObj
        val dataStr =
            JSON.toJSONString(dataMap, SerializerFeature.WriteMapNullValue)
        L.i(LOG_TAG, "[querySubDeviceState] dataStr: $dataStr")
        val dataByteArr = BleDataUtil.stringToBytes(dataStr)
        // The header byte 0x40 matches the sub_cmd set on the bean below.
        val byteArray =
            BleDataUtil.concat(byteArrayOf(0, 0x40), dataByteArr)
        L.i(
            LOG_TAG,
            "[querySubDeviceState] dataByteArr: " + HexUtil.bytesToHexString(
                byteArray
            )
        )
        val deviceDataBean = DeviceDataBean()
        deviceDataBean.sub_cmd = 0x40
        deviceDataBean.data = byteArray
        //获取当前包最大数据容量值
        deviceDataBean.packetMaxSize = thingProtocol.packetMaxSize
        L.d(
            LOG_TAG,
            "[transferDataApp2Device] querySubDeviceState mIotPacketMaxSize: " + deviceDataBean.packetMaxSize
        )
        var v = 0
        // 包数据大于当前包的最大值，表明需要分包
        if (byteArray.size > deviceDataBean.packetMaxSize) v = 0x03

        val flagByte = byteArrayOf(0, v.toByte())
        deviceDataBean.flag = flagByte
        //命令标识
        deviceDataBean.parentCmd = 0x801E
        //延迟1s后下发查询指令
        GlobalScope.launch {
            L.d(LOG_TAG, "[querySubDeviceState] transferDataApp2Device")
            delay(1000)
            L.d(LOG_TAG, "[querySubDeviceState] transferDataApp2Device 5s")
            // The bean is fully built before launch and sent 1000 ms later on GlobalScope, so this
            // method returns before anything is sent. SubDeviceStateCallback only logs; online
            // states are applied by the 0x0040 handler in init.
            thingProtocol.transferDataApp2Device(
                deviceDataBean,
                SubDeviceStateCallback()
            )
        }

    }

    /**
     * May return null.
     */
    fun getDevicePlugin() = devicePlugin
    /**
     * Returns the live map itself, so changes made through it affect isSubDevOnline.
     */
    fun getOnlineStatusMap() = onlineStatusMap
}
