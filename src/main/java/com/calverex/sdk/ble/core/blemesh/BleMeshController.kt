/*
 * Bridges app-level BLE mesh requests and the proxy connection. Each request is built into a mesh
 * message, encoded by BleMeshDataLayer and written through the ConnectController, while every byte
 * array the BleRouter delivers is decoded and routed back. A request whose message needs an ack
 * becomes the single pending targetTask, guarded by a 3000 ms main-thread timeout; the first
 * matching response resolves its callback and clears it, and a later ack-needing send replaces it.
 * Decoded responses go first to the internal handlers, keyed by config opcode or send sub command,
 * and then to every registered IBleMeshDataReceiver. Device and group lookups read the shared
 * device and group caches and keep only entries whose mesh id matches.
 */
package com.calverex.sdk.ble.core.blemesh

import android.os.Looper
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.calverex.sdk.ble.core.bean.BLEDpBean
import com.calverex.sdk.ble.core.business.ModuleBusiness
import com.calverex.sdk.bluetooth.BleAddressUtils
import com.calverex.sdk.bluetooth.BleMeshConfigAckResponse
import com.calverex.sdk.bluetooth.BleMeshConfigMessage
import com.calverex.sdk.bluetooth.BleMeshConfigResponse
import com.calverex.sdk.bluetooth.BleMeshBusiness
import com.calverex.sdk.bluetooth.BleMeshDataLayer
import com.calverex.sdk.bluetooth.BleMeshDeviceUtils
import com.calverex.sdk.bluetooth.BleMeshDpPublishMessage
import com.calverex.sdk.bluetooth.BleMeshDpPublishResponse
import com.calverex.sdk.bluetooth.BleMeshDpQueryResponse
import com.calverex.sdk.bluetooth.BleMeshGroupListResponse
import com.calverex.sdk.bluetooth.BleMeshGroupStatusMessage
import com.calverex.sdk.bluetooth.BleMeshMessage
import com.calverex.sdk.bluetooth.BleMeshMessageFactory
import com.calverex.sdk.bluetooth.BleMeshNetKeyUpdateMessage
import com.calverex.sdk.bluetooth.BleMeshNodeIdStore
import com.calverex.sdk.bluetooth.BleMeshProxyMessage
import com.calverex.sdk.bluetooth.BleMeshProxyRemoveMessage
import com.calverex.sdk.bluetooth.BleMeshQueryDpsMessage
import com.calverex.sdk.bluetooth.BleMeshSendMessage
import com.calverex.sdk.bluetooth.BleMeshSendResponse
import com.calverex.sdk.bluetooth.BleMeshSendStatusResponse
import com.calverex.sdk.bluetooth.BleMeshTask
import com.calverex.sdk.bluetooth.BleRouter
import com.calverex.sdk.bluetooth.ConnectController
import com.calverex.sdk.bluetooth.DpChecker
import com.calverex.sdk.bluetooth.DpValueParser
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.ble.api.DeviceDataBean
import com.calverex.smart.android.ble.api.OnBleSendChannelListener
import com.calverex.smart.android.ble.api.OnBleToDeviceListener
import com.calverex.smart.android.blemesh.ble.BleMeshResponse
import com.calverex.smart.android.blemesh.ble.IBleMeshAbility
import com.calverex.smart.android.blemesh.ble.IBleMeshDataReceiver
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.common.utils.SafeHandler
import com.calverex.smart.android.network.Business
import com.calverex.smart.android.network.http.BusinessResponse
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.api.IThingGroupPlugin
import com.calverex.smart.interior.device.IThingDevListCacheManager
import com.calverex.smart.interior.device.bean.CommunicationEnum
import com.calverex.smart.sdk.api.IResultCallback
import com.calverex.smart.sdk.bean.BleMeshBean
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean

/**
 * proxyDeviceBean only feeds isConnected and getProxyDeviceBean. bleMeshBean supplies the meshId
 * used by the lookups, setProxy and delProxy, and the networkKey put into dp messages.
 * iConnectController is the only write path to the device.
 */
class BleMeshController(
    private val proxyDeviceBean: DeviceBean?,
    private val iConnectController: ConnectController?,
    private val bleMeshBean: BleMeshBean?
) :
    OnBleToDeviceListener, IBleMeshAbility {

    private val TAG = "BleMeshController"
    /**
     * Built on first use, which only happens when setProxy finds no stored node id and has to
     * allocate one.
     */
    private val business: BleMeshBusiness by lazy { BleMeshBusiness() }

    /**
     * Resolved from the device plugin on first access. A null manager or a null device list makes
     * every device lookup below come back empty.
     */
    private val thingDevListCacheManager: IThingDevListCacheManager? by lazy {
        PluginManager.service(
            IThingDevicePlugin::class.java
        ).devListCacheManager
    }
    /**
     * A plain ArrayList, so the same receiver added twice is notified twice per response, and one
     * remove call drops only one of those entries.
     */
    private val iBleMeshDataReceivers: ArrayList<IBleMeshDataReceiver> by lazy {  arrayListOf() }
    /**
     * Bound to the main looper, so timeoutRunnable always runs on the main thread, whatever thread
     * the send or receive callbacks come in on.
     */
    private val bleMeshManagerHandler : SafeHandler by lazy { SafeHandler(Looper.getMainLooper()) }
    /**
     * Resolved from the group plugin on first use. getGroupBean reads its group cache to find a
     * group by local id.
     */
    private val groupPlugin: IThingGroupPlugin? by lazy {
        PluginManager.service(
            IThingGroupPlugin::class.java
        )
    }

    init {
        // The controller registers itself for every device's incoming data; the manager removes it
        // when its proxy attempt fails or its proxy goes offline.
        BleRouter.getInstance().addDeviceListener(this)
    }

    /**
     * Built from BleMeshManager.bleMeshBean, not from this controller's constructor value. Both
     * encode in sendData and decode of incoming data go through this one instance.
     */
    private val bleMeshDataLayer: BleMeshDataLayer by lazy { BleMeshDataLayer(BleMeshManager.bleMeshBean) }
    private val SINGLE_TIMEOUT = 3000L //单条数据超时
    /**
     * Holds the one message that is waiting for an ack, together with its callback. Only sendData
     * sets it, and only after the write succeeds and the message needs an ack. clearTask,
     * timeoutRunnable and the response handlers reset it.
     */
    internal var targetTask: BleMeshTask? = null
    /**
     * Cancels the pending timeout before dropping the task. Without this, a timer posted for an
     * already answered message could still fire and report "timeout" to a callback that has
     * already had its result.
     */
    private fun clearTask() {
        bleMeshManagerHandler?.removeCallbacks(timeoutRunnable)
        targetTask = null
    }

    /**
     * Posted by sendData 3000 ms after an ack-needing write. If no handler has cleared the task by
     * then, it reports "timeout" to the task's callback, logs the sub command and node id for send
     * messages, and frees the slot for the next request.
     */
    internal val timeoutRunnable = Runnable {
        targetTask?.apply {
            callback?.onError("timeout", "time out")
            if (message is BleMeshSendMessage) {
                val bleSendMessage = message as BleMeshSendMessage
                L.e(
                    TAG,
                    "send data timeout, subCmd:" + bleSendMessage.subCmd + ", nodeId:" + bleSendMessage.nodeId
                )
            }
        }
        targetTask = null
    }

    /**
     * Linear scan of the cached device list. It returns the first device whose node id equals
     * nodeId and whose mesh id equals this controller's meshId. A null entry yields a null node
     * id, which never equals the non-null nodeId, so it is skipped.
     */
    private fun getDeviceBeanByNodeId(nodeId: String?): DeviceBean? {
        nodeId ?: return null

        val devList = thingDevListCacheManager?.devList
        if (devList.isNullOrEmpty()) {
            return null
        }
        devList.forEach {
            val nodeIdTemp = if (it != null) BleMeshDeviceUtils.getNodeId(it) else null
            if (nodeIdTemp == nodeId) {
                val meshIdTemp = BleMeshDeviceUtils.getMeshId(it)
                if (meshIdTemp == bleMeshBean?.meshId) {
                    return it
                }
            }
        }
        return null
    }

    /**
     * Returns null when localId or this controller's meshId is empty, when the group cache is
     * empty, or when no group has that localId. For a match, the group plugin is fetched again and
     * its cached devices for the group id are attached through mergeGroupAndDevice.
     */
    private fun getGroupBean(localId: String?): GroupBean? {
        if (TextUtils.isEmpty(localId) || TextUtils.isEmpty(bleMeshBean?.meshId)) {
            return null
        }
        val groups = groupPlugin?.groupCacheInstance?.groupList

        if (groups.isNullOrEmpty()) {
            return null
        }
        for (groupBean in groups!!) {
            if (localId == groupBean.localId) {
                val groupPlugin = PluginManager.service(
                    IThingGroupPlugin::class.java
                )
                if (groupPlugin != null) {
                    return mergeGroupAndDevice(
                        groupBean,
                        groupPlugin.groupCacheInstance.getDeviceBeanList(groupBean.id)
                    )
                }
            }
        }
        return null
    }

    /**
     * Resolves the pending task only when all of these hold: the task's message is a
     * BleMeshConfigMessage, its opCode equals the response's opCode, that opCode is 3, and the
     * response is an ack.
     */
    private fun handleBleMeshConfigResponse(bleMeshConfigResponse: BleMeshConfigResponse?) {
        bleMeshConfigResponse?.apply {
            BleMeshLogger.log(this)
            var isSentTask = false
            targetTask?.apply {
                if (message is BleMeshConfigMessage) {
                    val bleMeshConfigMessage = message as BleMeshConfigMessage
                    // Example: a pending config message with opCode 3 and an ack response with
                    // opCode 3 resolves the task. A success ack passes listSize to onSuccess; a
                    // failed ack passes the response text plus ".status" as the error code.
                    if (bleMeshConfigMessage.opCode == bleMeshConfigResponse.opCode && bleMeshConfigResponse.opCode == 3
                        && bleMeshConfigResponse is BleMeshConfigAckResponse) {
                        isSentTask = true
                        val bleMeshConfigAckResponse = bleMeshConfigResponse as BleMeshConfigAckResponse
                        if (bleMeshConfigAckResponse.isSuccess) {
                            targetTask?.callback?.onSuccess(bleMeshConfigAckResponse.listSize)
                        } else {
                            targetTask?.callback?.onError(
                                bleMeshConfigResponse.toString() + ".status",
                                "failed"
                            )
                        }
                    }
                }
            }
            // Any non-matching config response leaves the task and its timer in place, so it still
            // waits for a later ack or the timeout.
            if (isSentTask) {
                clearTask()
            }
        }
    }

    /**
     * Dispatches by the response's sub command. For 4101, 4103, 4105 and 5, the pending
     * BleMeshSendMessage must declare that sub command as expectedSubCmd, and the response must
     * have the right subclass. Every handler then checks the pending message type again before it
     * touches the task.
     */
    private fun handleBleMeshSendResponse(bleMeshSendResponse: BleMeshSendResponse?) {
        BleMeshLogger.log(bleMeshSendResponse)
        if (bleMeshSendResponse != null && targetTask?.message is BleMeshSendMessage) {
            val bleSendMessage = targetTask?.message as BleMeshSendMessage?
            when(bleMeshSendResponse.subCmd) {
                4101 ->{
                    if (bleSendMessage?.expectedSubCmd == bleMeshSendResponse.subCmd
                        && bleMeshSendResponse is BleMeshSendStatusResponse) {
                        handleGroupStatusResp(bleMeshSendResponse)
                    }
                }
                4103-> {
                    if (bleSendMessage?.expectedSubCmd == bleMeshSendResponse.subCmd
                        && bleMeshSendResponse is BleMeshGroupListResponse) {
                        handleGroupListResp(bleMeshSendResponse)
                    }
                }
                4105-> {
                    if (bleSendMessage?.expectedSubCmd == bleMeshSendResponse.subCmd
                        && bleMeshSendResponse is BleMeshSendStatusResponse) {
                        handleBleNetKeyUpdateResp(bleMeshSendResponse)
                    }
                }
                // Sub commands 2 and 6 skip the expectedSubCmd check. Only the response class is
                // tested here, and handleDpQueryResp itself requires a pending
                // BleMeshQueryDpsMessage.
                2,
                6 -> {
                    if (bleMeshSendResponse is BleMeshDpQueryResponse) {
                        handleDpQueryResp(bleMeshSendResponse)
                    }
                }
                5 -> {
                    if (bleSendMessage?.expectedSubCmd == bleMeshSendResponse.subCmd
                        && bleMeshSendResponse is BleMeshDpPublishResponse) {
                        handleDpPublishResp(bleMeshSendResponse)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Completes a pending BleMeshNetKeyUpdateMessage. onSuccess gets true; on failure the numeric
     * status, turned into a string, becomes the error code. The task is cleared either way once
     * the message type matches.
     */
    private fun handleBleNetKeyUpdateResp(bleMeshSendNetKeyUpdateResp: BleMeshSendStatusResponse?) {
        BleMeshLogger.log(bleMeshSendNetKeyUpdateResp)
        if (bleMeshSendNetKeyUpdateResp != null && targetTask?.message is BleMeshNetKeyUpdateMessage) {
            if (bleMeshSendNetKeyUpdateResp.isSuccess) {
                L.i(TAG, "[handleBleNetKeyUpdateResp] success")
                targetTask?.callback?.onSuccess(true)
            } else {
                L.e(TAG, "[handleGroupStatusResp] error, status:" + bleMeshSendNetKeyUpdateResp.status)
                targetTask?.callback?.onError(bleMeshSendNetKeyUpdateResp.status.toString() + "", "error")
            }
            clearTask()
        }
    }

    /**
     * Completes a pending BleMeshDpPublishMessage, but only when the response carries the same
     * transaction id (tid) as the message that was sent.
     */
    private fun handleDpPublishResp(bleMeshSendDpPublishResponse: BleMeshDpPublishResponse?) {
        BleMeshLogger.log(bleMeshSendDpPublishResponse)
        if (bleMeshSendDpPublishResponse != null && targetTask?.message is BleMeshDpPublishMessage) {
            val bleMeshDpPublishMessage = targetTask?.message as BleMeshDpPublishMessage
            val tidTemp = bleMeshDpPublishMessage.tid
            // On a tid mismatch the method returns before clearTask. The task stays pending, so a
            // later response with the right tid, or the timeout, still settles it. Example: sent
            // tid 7 and received tid 6 only logs an error.
            if (tidTemp != bleMeshSendDpPublishResponse.tid) {
                L.e(
                    TAG,
                    "[handleDpPublishResp] tid error, sendTid:" + tidTemp + ", receiveTid:" + bleMeshSendDpPublishResponse.tid
                )
                return
            }
            // Success yields onSuccess(true). Failure passes the status as a string error code,
            // for example status 2 gives code "2".
            if (bleMeshSendDpPublishResponse.isSuccess) {
                L.i(TAG, "[handleDpPublishResp] success, tid:$tidTemp")
                targetTask?.callback?.onSuccess(true)
            } else {
                L.e(
                    TAG,
                    "[handleDpPublishResp] onError, status:" + bleMeshSendDpPublishResponse.status
                )
                targetTask?.callback?.onError(bleMeshSendDpPublishResponse.status.toString() + "", "error")
            }
            clearTask()
        }
    }

    /**
     * For a successful query it finds the replying device, parses each returned dp against that
     * device's schema, and builds a map from dp id string to value. The map is serialized with
     * fastjson for the log, and the callback then gets onSuccess(true). A failed query reports
     * code "-1".
     */
    private fun handleDpQueryResp(bleMeshSendDpQueryResponse: BleMeshDpQueryResponse?) {
        BleMeshLogger.log(bleMeshSendDpQueryResponse)
        if (targetTask?.message is BleMeshQueryDpsMessage && bleMeshSendDpQueryResponse != null) {
            if (bleMeshSendDpQueryResponse.isSuccess) {
                val stringObjectMap = HashMap<String, Any?>()
                // The source address of the response is formatted and turned into a node id
                // string, which getDeviceBeanByNodeId then matches against the cached devices of
                // this mesh.
                val nodeId = BleAddressUtils.toNodeId(
                    BleAddressUtils.formatAddress(
                        bleMeshSendDpQueryResponse.srcAddress
                    )
                )
                val deviceBean = getDeviceBeanByNodeId(nodeId)
                // An unknown device, an empty dp list or a device without a schema map ends the
                // method here, before clearTask is reached.
                if (deviceBean == null) {
                    return
                }
                val bleDpBeans = bleMeshSendDpQueryResponse.bleDpBeanList
                if (bleDpBeans.isNullOrEmpty()) {
                    return
                }
                val schemaMap = deviceBean.schemaMap
                if (schemaMap.isNullOrEmpty()) {
                    return
                }
                for (i in 0 until bleMeshSendDpQueryResponse.bleDpBeanList.size) {
                    val bleDpBean = bleMeshSendDpQueryResponse.bleDpBeanList[i] as BLEDpBean?
                    val schemaBean = schemaMap[bleDpBean?.id.toString()]
                    // Schema keys are dp ids as strings, for example id 1 is looked up as "1". A
                    // dp with no schema entry is logged and skipped, and the rest of the list is
                    // still parsed.
                    if (schemaBean == null) {
                        L.e(
                            TAG,
                            "[handleDpQueryResp]: checkResult is false, dpId not contain: schemaBean is null:" + bleDpBean?.id
                        )
                        continue
                    }
                    // Type 4 values need the schema bean to be parsed, so only that type goes
                    // through the three-argument parseValue. Every other type is parsed from its
                    // type and raw data alone.
                    val value =
                        if (bleDpBean!!.type == 4) DpValueParser.parseValue(
                            bleDpBean.type,
                            bleDpBean.data,
                            schemaBean
                        ) else DpValueParser.parseValue(bleDpBean.type, bleDpBean.data)
                    // A value is kept only if DpChecker accepts it for that schema and it is not
                    // null. A dp that fails the check is left out of the map without a log line.
                    if (DpChecker.check(schemaBean, bleDpBean?.id.toString(), value)) {
                        if (value != null) {
                            stringObjectMap[bleDpBean?.id.toString()] = value
                        }
                    }
                }
                val dps = JSON.toJSONString(stringObjectMap)
                L.i(TAG, "[handleDpQueryResp] dps:$dps")
                targetTask?.callback?.onSuccess(true)
            } else {
                targetTask?.callback?.onError("-1", "query error")
            }
            clearTask()
        }
    }

    /**
     * The dispatcher has already required expectedSubCmd 4103 and a group list response. The
     * pending message's own subCmd must also match, as the comment below says. Success passes
     * groupIds to the callback, and queryGroupList narrows them to Ints.
     */
    private fun handleGroupListResp(bleMeshSendGroupListResponse: BleMeshGroupListResponse?) {
        BleMeshLogger.log(bleMeshSendGroupListResponse)
        if (bleMeshSendGroupListResponse != null && targetTask?.message is BleMeshSendMessage) {
            // only answers a pending group list query (sub command 4102)
            if ((targetTask?.message as BleMeshSendMessage).subCmd == 4102) {
                if (bleMeshSendGroupListResponse.isSuccess) {
                    L.i(
                        TAG,
                        "[handleBleNetKeyUpdateResp] success, groupIds:" + bleMeshSendGroupListResponse.groupIds
                    )
                    targetTask?.callback?.onSuccess(bleMeshSendGroupListResponse.groupIds)
                } else {
                    L.i(
                        TAG,
                        "[handleBleNetKeyUpdateResp] error, groupIds:" + bleMeshSendGroupListResponse.groupIds
                    )
                    targetTask?.callback?.onError("-1", "error")
                }
                clearTask()
            }
        }
    }

    /**
     * Completes a pending BleMeshGroupStatusMessage that was routed here by sub command 4101.
     * Success yields onSuccess(true); failure uses the status as a string error code.
     */
    private fun handleGroupStatusResp(bleMeshSendGroupStatusResponse: BleMeshSendStatusResponse?) {
        BleMeshLogger.log(bleMeshSendGroupStatusResponse)
        if (bleMeshSendGroupStatusResponse != null &&
            targetTask?.message is BleMeshGroupStatusMessage
        ) {
            if (bleMeshSendGroupStatusResponse.isSuccess) {
                targetTask?.callback?.onSuccess(true)
                L.i(TAG, "[handleGroupStatusResp] success")
            } else {
                L.e(
                    TAG,
                    "[handleGroupStatusResp] error, status:" + bleMeshSendGroupStatusResponse.status
                )
                targetTask?.callback?.onError(
                    bleMeshSendGroupStatusResponse.status.toString() + "",
                    "error"
                )
            }
            clearTask()
        }
    }

    /**
     * Changes groupBean in place and returns that same object. The deviceBeans list is attached,
     * and devIds is rebuilt in the same order. Example: devices A and B give devIds [A.devId,
     * B.devId]. A null or empty device list returns the group untouched.
     */
    private fun mergeGroupAndDevice(
        groupBean: GroupBean?,
        deviceBeans: List<DeviceBean>?
    ): GroupBean? {
        groupBean ?: return null
        if (deviceBeans.isNullOrEmpty()) {
            return groupBean
        }
        val deviceBeanList = deviceBeans
        groupBean.deviceBeans = deviceBeanList
        val devIds = ArrayList<String>()
        for (deviceBean in deviceBeanList) {
            devIds.add(deviceBean.devId)
        }
        groupBean.devIds = devIds
        return groupBean
    }

    /**
     * Hands every decoded response to each registered receiver in the order they were added.
     * Receivers must not add or remove receivers from inside onReceive, because the ArrayList
     * iterator fails fast when the list changes during iteration.
     */
    private fun notifyOutListener(baseResp: BleMeshResponse?) {
        if (baseResp == null) {
            return
        }
        val responseIterator: Iterator<IBleMeshDataReceiver> = iBleMeshDataReceivers.iterator()
        while (responseIterator.hasNext()) {
            responseIterator.next().onReceive(baseResp)
        }
    }

    /**
     * Internal handlers run before the external receivers. So by the time a receiver sees a
     * response, any pending task it answers has already had its callback called and been cleared.
     */
    private fun processReceiveData(bleMeshMessage: BleMeshResponse?) {
        BleMeshLogger.log(bleMeshMessage)
        if (bleMeshMessage is BleMeshConfigResponse) {
            handleBleMeshConfigResponse(bleMeshMessage)
        } else if (bleMeshMessage is BleMeshSendResponse) {
            handleBleMeshSendResponse(bleMeshMessage)
        }
        notifyOutListener(bleMeshMessage)
    }

    /**
     * Called for every incoming payload from the router. The layer's decode turns the raw bytes
     * into a typed BleMeshResponse, or null, which the later steps ignore.
     */
    private fun processReceiveDataByGatt(value: ByteArray?) {
        BleMeshLogger.log(value)
        processReceiveData(bleMeshDataLayer.decode(value))
    }

    /**
     * Sends a proxy message to two destinations, the fixed address 0x8001 and srcAddress. delProxy
     * uses the same pair. A null srcAddress returns before anything is sent.
     */
    internal fun realProxy(srcAddress: Int?, callback: IThingResultCallback<Int>?) {
        L.i(TAG, "[realProxy] srcAddress:$srcAddress,callback:$callback")
        if (srcAddress == null) {
            return
        }
        val destAddrs = listOf(0x8001, srcAddress)
        val bleMeshMessage: BleMeshMessage = BleMeshProxyMessage(destAddrs)
        sendData(bleMeshMessage, object : IThingResultCallback<Any?> {
            override fun onError(errorCode: String?, errorMessage: String?) {
                callback?.onError(errorCode, errorMessage)
                L.e(TAG, "[realProxy] onError srcAddress:$srcAddress")
            }

            // Only an Int result is forwarded to the caller. handleBleMeshConfigResponse passes
            // the ack's listSize as the result; results of other types are not passed on.
            override fun onSuccess(result: Any?) {
                if (result is Int) {
                    callback?.onSuccess(result)
                    L.i(TAG, "[realProxy] onSuccess srcAddress:$srcAddress")
                }
            }

        })
    }

    /**
     * Encodes the message, writes it through the connect controller, and maps the write outcome
     * onto the callback. A write failure passes the numeric code as a string.
     */
    private fun sendData(
        bleMeshMessage: BleMeshMessage?,
        callback: IThingResultCallback<Any?>?
    ) {
        val value = bleMeshDataLayer.encode(bleMeshMessage)
        BleMeshLogger.log(value)
        iConnectController?.transferDataApp2Device(
            value,
            object : OnBleSendChannelListener {
                override fun onFailure(code: Int, msg: String?) {
                    L.e(TAG, "[sendData] onFailure code:$code ,msg:$msg")
                    callback?.onError(code.toString(), msg)
                }

                override fun onSuccess() {
                    // Messages that need an ack are not finished when the write succeeds. They
                    // become targetTask and are completed by a response handler or by
                    // timeoutRunnable. Other messages report onSuccess(true) as soon as the write
                    // succeeds.
                    if (bleMeshMessage?.needsAck() == true) {
                        L.i(TAG, "[sendData] success and need ack, setCurrent message as a task, wait for ack")
                        //下行成功,设置等待回执
                        targetTask = BleMeshTask(bleMeshMessage,callback)
                        // Removing any earlier timer before posting restarts the 3000 ms window
                        // for the new task. Otherwise an older timer could expire the new task
                        // early.
                        bleMeshManagerHandler?.removeCallbacks(timeoutRunnable)
                        bleMeshManagerHandler?.postDelayed(
                            timeoutRunnable,
                            SINGLE_TIMEOUT)
                    } else {
                        callback?.onSuccess(true)
                    }
                }
            },
            false
        )
    }

    /**
     * Null receivers are ignored. Duplicates are not filtered out; see iBleMeshDataReceivers.
     */
    override fun addBleMeshDataReceiver(receiver: IBleMeshDataReceiver?) {
        receiver?.apply { iBleMeshDataReceivers.add(this) }
    }

    /**
     * Uses the node id stored for this mesh without allocating a new one. Nothing happens when
     * bleMeshBean is null. Like realProxy, it forwards only Int results to the caller.
     */
    override fun delProxy(callback: IThingResultCallback<Int>?) {
        bleMeshBean?.apply {
            val nodeId: Int = BleMeshNodeIdStore.getInstance().getNodeId(meshId)
            L.i(TAG, "[delProxy], srcAddress:$nodeId,callback:$callback")
            sendData(
                BleMeshProxyRemoveMessage(listOf(0x8001, nodeId)),
                object : IThingResultCallback<Any?> {
                    override fun onError(errorCode: String?, errorMessage: String?) {
                        L.e(
                            TAG,
                            "[delProxy], srcAddress:$nodeId,callback:$callback onError, errorCode:$errorCode ," + " errorMessage:$errorMessage"
                        )
                        callback?.onError(errorCode, errorMessage)
                    }

                    override fun onSuccess(result: Any?) {
                        if (result is Int) {
                            L.i(
                                TAG,
                                "[delProxy], srcAddress:$nodeId,callback:$callback onSuccess, result:$result"
                            )
                            callback?.onSuccess(result)
                        }
                    }
                })
        }
    }

    /**
     * Filters the cached devices down to mesh devices whose mesh id equals this controller's
     * meshId. When bleMeshBean is null, only mesh devices whose mesh id is also null match.
     */
    override fun getMeshDeviceList(): List<DeviceBean> {
        val devList: MutableList<DeviceBean> = ArrayList()
        for (deviceBean in thingDevListCacheManager?.devList ?: emptyList()) {
            if (BleMeshDeviceUtils.isBleMeshDevice(deviceBean)) {
                val meshId = BleMeshDeviceUtils.getMeshId(deviceBean)
                if (meshId == bleMeshBean?.meshId) {
                    devList.add(deviceBean)
                }
            }
        }
        return devList
    }

    /**
     * Delegates with group type 9, which is the only type the two-argument overload answers.
     */
    override fun getMeshGroupDeviceByCategory(category: String?): List<DeviceBean> {
        return getMeshGroupDeviceByCategory(category, 9)
    }

    override fun getMeshGroupDeviceByCategory(category: String?, groupType: Int): List<DeviceBean> {
        val devList: MutableList<DeviceBean> = ArrayList()
        // Any group type other than 9 returns an empty list without reading the cache.
        if (groupType != 9) {
            return devList
        }
        val deviceList = thingDevListCacheManager?.devList
        if (deviceList == null) {
            return devList
        }
        for (deviceBean in deviceList) {
            if (BleMeshDeviceUtils.isBleMeshDevice(deviceBean)) {
                val meshId = BleMeshDeviceUtils.getMeshId(deviceBean)
                // Compares against BleMeshManager.bleMeshBean rather than this controller's bean.
                // A device also needs a non-null node id and a product category equal to category.
                // A null category matches only devices whose category is null.
                if (meshId == BleMeshManager.bleMeshBean?.meshId) {
                    val nodeId = BleMeshDeviceUtils.getNodeId(deviceBean)
                    if (nodeId != null) {
                        val productAttribute = deviceBean.productBean?.category
                        if (productAttribute == category) {
                            devList.add(deviceBean)
                        }
                    }
                }
            }
        }
        return devList
    }

    override fun getProxyDeviceBean(): DeviceBean? {
        return proxyDeviceBean
    }

    /**
     * Silently does nothing for an empty devId or a device missing from ModuleBusiness. Once a
     * message is sent, any success result, whatever its type, becomes a plain onSuccess.
     */
    override fun groupOpt(devId: String?, localIds: List<String?>?,opt: Int, callback: IResultCallback?) {
        L.i(TAG, "[groupOpt] devId:$devId, opt:$opt, localIds:$localIds")
        if (TextUtils.isEmpty(devId)) {
            return
        }
        val deviceBean = ModuleBusiness.getDeviceBean(devId!!)
        if (deviceBean != null) {
            sendData(
                BleMeshMessageFactory.createGroupOptMessage(localIds, deviceBean, opt),
                object : IThingResultCallback<Any?> {
                    override fun onError(errorCode: String?, errorMessage: String?) {
                        L.e(
                            TAG,
                            "[groupOpt] devId:$devId, opt:$opt, localIds:$localIds onError, errorCode$errorCode, errorMessage:$errorMessage"
                        )
                        callback?.onError(errorCode, errorMessage)
                    }

                    override fun onSuccess(result: Any?) {
                        L.i(
                            TAG, "[groupOpt] devId:$devId, opt:$opt, localIds:$localIds onSuccess"
                        )
                        callback?.onSuccess()
                    }
                }
            )
        }
    }

    /**
     * Reflects only the BLE online flag of the proxy device bean. It is false when no proxy bean
     * was given.
     */
    override fun isConnected(): Boolean {
        return proxyDeviceBean != null && proxyDeviceBean.getCommunicationOnline(CommunicationEnum.BLE)
    }

    /**
     * Empty localId or dps is rejected with code "4097". Otherwise the group's first cached device
     * is used, together with the localId, to build a no-ack dps message.
     */
    override fun multicastDps(localId: String?, dps: String?, callback: IResultCallback?) {
        L.i(TAG, "[multicastDps] localId:$localId, dps:$dps")
        if (TextUtils.isEmpty(localId) || TextUtils.isEmpty(dps)) {
            callback?.onError("4097", "BLE_MESH_PARAM_ILLEGAL")
            return
        }
        val groupBean = getGroupBean(localId)
        val deviceBeans = groupBean?.deviceBeans
        if (deviceBeans.isNullOrEmpty()) {
            return
        }
        // The first device is only a template for the message. The destination is the group
        // localId passed to the factory.
        val deviceBean = deviceBeans[0]
        sendData(
            BleMeshMessageFactory.createNoAckDpsMessage(
                localId, deviceBean, dps, bleMeshBean?.networkKey
            ),
            object : IThingResultCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    L.i(TAG, "multicastDps success, localId:$localId, dps:$dps")
                    callback?.onSuccess()
                }

                override fun onError(errorCode: String?, errorMessage: String?) {
                    L.e(
                        TAG,
                        "multicastDps onError, errorCode$errorCode, errorMessage:$errorMessage"
                    )
                    callback?.onError(errorCode, errorMessage)
                }
            }
        )
    }

    /**
     * deviceId is ignored, so data from any device the router delivers goes through the same
     * decode path.
     */
    override fun onReceive(deviceId: String?, requestParams: DeviceDataBean?) {
        BleMeshLogger.log(requestParams)
        processReceiveDataByGatt(requestParams?.data)
    }

    /**
     * Builds an ack-expecting dp publish message addressed to the device's node id. The caller's
     * onSuccess therefore fires only after handleDpPublishResp sees a matching tid, or the caller
     * gets the timeout error.
     */
    override fun publishDps(devId: String?, dps: String?, callback: IResultCallback?) {
        L.i(TAG, "[publishDps] devId:$devId, dps:$dps")
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(dps)) {
            return
        }
        val deviceBean = ModuleBusiness.getDeviceBean(devId!!)
        if (deviceBean != null) {
            sendData(
                BleMeshMessageFactory.createDpPublishMessage(
                    BleMeshDeviceUtils.getNodeId(deviceBean), deviceBean, dps,
                    bleMeshBean?.networkKey
                ),
                object : IThingResultCallback<Any?> {
                    override fun onSuccess(result: Any?) {
                        L.i(TAG, "publishDps success, devId$devId, dps:$dps")
                        callback?.onSuccess()
                    }

                    override fun onError(errorCode: String?, errorMessage: String?) {
                        L.e(
                            TAG,
                            "publishDps onError, errorCode$errorCode, errorMessage:$errorMessage"
                        )
                        callback?.onError(errorCode, errorMessage)
                    }
                }
            )
        }
    }

    /**
     * Same inputs as publishDps, but the no-ack message factory is used. Once a write succeeds
     * without an ack being needed, sendData reports success.
     */
    override fun publishDpsNoAck(devId: String?, dps: String?, callback: IResultCallback?) {
        L.i(TAG, "[publishDpsNoAck] devId:$devId, dps:$dps")
        if (TextUtils.isEmpty(devId) || TextUtils.isEmpty(dps)) {
            return
        }
        val deviceBean = ModuleBusiness.getDeviceBean(devId!!)
        if (deviceBean != null) {
            sendData(
                BleMeshMessageFactory.createNoAckDpsMessage(
                    BleMeshDeviceUtils.getNodeId(deviceBean),
                    deviceBean,
                    dps,
                    bleMeshBean?.networkKey
                ),
                object : IThingResultCallback<Any?> {
                    override fun onSuccess(result: Any?) {
                        L.i(TAG, "publishDpsNoAck success, devId$devId, dps:$dps")
                        callback?.onSuccess()
                    }

                    override fun onError(errorCode: String?, errorMessage: String?) {
                        L.e(
                            TAG,
                            "publishDps onError, errorCode$errorCode, errorMessage:$errorMessage"
                        )
                        callback?.onError(errorCode, errorMessage)
                    }
                }
            )
        }
    }

    /**
     * The dps string is handed to the query message as is, and an empty dps is allowed. When the
     * message needs an ack, the caller's onSuccess follows handleDpQueryResp reporting true.
     */
    override fun queryDps(devId: String?, dps: String?, callback: IResultCallback?) {
        if (TextUtils.isEmpty(devId)) {
            return
        }
        val deviceBean = ModuleBusiness.getDeviceBean(devId!!)
        if (deviceBean != null) {
            val bleMeshQueryDpsMessage =
                BleMeshQueryDpsMessage(
                    BleMeshDeviceUtils.getNodeId(deviceBean),
                    deviceBean,
                    dps,
                    bleMeshBean?.networkKey
                )
            sendData(bleMeshQueryDpsMessage, object : IThingResultCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    L.i(TAG, "queryDps success, devId$devId, dps:$dps")
                    callback?.onSuccess()
                }

                override fun onError(errorCode: String?, errorMessage: String?) {
                    L.e(
                        TAG,
                        "queryDps onError, errorCode$errorCode, errorMessage:$errorMessage"
                    )
                    callback?.onError(errorCode, errorMessage)
                }

            })
        }
    }

    override fun queryGroupList(devId: String?, callback: IThingResultCallback<List<Int>>?) {
        L.i(TAG, "[queryGroupList] devId:$devId")
        if (TextUtils.isEmpty(devId)) {
            return
        }
        val deviceBean = ModuleBusiness.getDeviceBean(devId!!)
        if (deviceBean != null) {
            val message = BleMeshMessageFactory.createGroupListQueryMessage(deviceBean)
            sendData(message, object : IThingResultCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    L.i(TAG, "[queryGroupList] success:$devId")
                    // Keeps only Int entries of the list, for example [1, "x", 3] becomes [1, 3].
                    // A result that is not a list reaches neither callback method.
                    if (result is List<*>) {
                        val groupIds: MutableList<Int> = ArrayList()
                        for (item in result) {
                            if (item is Int) {
                                groupIds.add(item)
                            }
                        }
                        L.i(TAG, "[queryGroupList] groupIds:$groupIds")
                        callback?.onSuccess(groupIds)
                    }
                }

                override fun onError(errorCode: String?, errorMessage: String?) {
                    callback?.onError(errorCode, errorMessage)
                }
            })
        }
    }

    /**
     * Removes one occurrence of the receiver. Null is ignored.
     */
    override fun removeBleMeshDataReceiver(receiver: IBleMeshDataReceiver?) {
        receiver?.apply { iBleMeshDataReceivers.remove(this) }
    }

    /**
     * Reuses the node id stored for this mesh, or asks the backend for one first. An allocated id
     * is saved before realProxy runs, so later calls and delProxy find it in the store.
     */
    override fun setProxy(callback: IThingResultCallback<Int>?) {
        bleMeshBean?.apply {
            var saveNodeId = BleMeshNodeIdStore.getInstance().getNodeId(meshId)
            if (BleMeshLogger.EnableDebug) {
                L.i(TAG, "[setProxy] meshId:$meshId, savedNodeId:$saveNodeId")
            }
            // A stored value of zero or less counts as "no node id yet" and triggers allocation.
            // An allocation failure passes the backend's error code and message to the callback.
            if (saveNodeId <= 0) {
                business.allocNodeId(meshId, object : Business.ResultListener<Int> {
                    override fun onFailure(
                        bizResponse: BusinessResponse?,
                        bizResult: Int?,
                        apiName: String?
                    ) {
                        callback?.onError(bizResponse?.errorCode, bizResponse?.errorMsg)
                        L.e(
                            TAG,
                            "[setProxy] allocBleMeshNodeId failed, error:" + bizResponse?.errorCode + ", errorMsg:" + bizResponse?.errorMsg
                        )
                    }

                    override fun onSuccess(
                        bizResponse: BusinessResponse?,
                        bizResult: Int?,
                        apiName: String?
                    ) {
                        L.i(TAG, "[setProxy] allocBleMeshNodeId onSuccess, bizResult:$bizResult")
                        bizResult?.apply {
                            saveNodeId = this
                            BleMeshNodeIdStore.getInstance().saveNodeId(saveNodeId, meshId)
                            realProxy(saveNodeId, callback)
                        }
                    }

                })
            } else {
                realProxy(saveNodeId, callback)
            }
        }
    }

    /**
     * Needs a devId that ModuleBusiness can resolve; otherwise nothing is sent. An ack-expecting
     * net key message completes through sub command 4105 in handleBleNetKeyUpdateResp, or through
     * the timeout.
     */
    override fun updateNetKey(devId: String?, netKey: String?, callback: IResultCallback?) {
        L.i(TAG, "[updateNetKey] devId:$devId")
        if (TextUtils.isEmpty(devId)) {
            return
        }
        val deviceBean = ModuleBusiness.getDeviceBean(devId!!)
        deviceBean?.apply {
            sendData(BleMeshMessageFactory.createNetKeyUpdateMessage(this, netKey),
                object : IThingResultCallback<Any?> {
                    override fun onError(errorCode: String?, errorMessage: String?) {
                        L.i(
                            TAG,
                            "[updateNetKey], devId:$devId onError, errorCode:$errorCode, errorMessage:$errorMessage"
                        )
                        callback?.onError(errorCode, errorMessage)
                    }

                    override fun onSuccess(result: Any?) {
                        L.i(TAG, "[updateNetKey], devId:$devId" + " onSuccess")
                        callback?.onSuccess()
                    }

                })
        }
    }
}
