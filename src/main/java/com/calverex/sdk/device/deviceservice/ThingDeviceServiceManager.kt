/*
 * Runs service handshakes between devices over DeviceServiceChannel. Each outgoing request
 * (discovery, sync, confirm, cancel) is wrapped in a ReqData with a reqType and sent to one
 * device. Replies come back through the single response listener registered at init, which routes
 * them by reqType. A confirm or cancel goes to the server device first and is cached. When the
 * server acks, the same request is forwarded to the client and cached again, and the client's ack
 * notifies the registered listeners. Capability lookups parse each device's "supportLanPlus" meta
 * JSON and keep the result in supportServicesCache.
 */
package com.calverex.sdk.device.deviceservice

import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.calverex.sdk.device.DeviceServiceChannel
import com.calverex.sdk.device.DevListCacheManagerProvider
import com.calverex.sdk.device.DeviceServiceResponseListener
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.device.deviceservice.api.DeviceServiceListener
import com.calverex.smart.android.device.deviceservice.api.IDeviceServiceManager
import com.calverex.smart.android.device.deviceservice.bean.ReqData
import com.calverex.smart.android.device.deviceservice.bean.ServiceCancel
import com.calverex.smart.android.device.deviceservice.bean.ServiceConfirmAck
import com.calverex.smart.android.device.deviceservice.bean.ServiceDiscovery
import com.calverex.smart.android.device.deviceservice.bean.ServiceInfo
import com.calverex.smart.android.device.deviceservice.bean.ServiceResponse
import com.calverex.smart.android.device.deviceservice.bean.ServiceSync
import com.calverex.smart.android.device.deviceservice.bean.SupportServices
import com.calverex.smart.sdk.api.IResultCallback
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * A Kotlin object, so the init block runs on first access, before any method here can send, and it
 * wires the channel exactly once.
 */
object ThingDeviceServiceManager : IDeviceServiceManager {

    val TAG: String = "device_service ThingDeviceServiceManager"

    /**
     * Events are delivered to listeners in insertion order; addDeviceServiceListener keeps entries
     * distinct by equals.
     */
    private var listeners: MutableList<DeviceServiceListener> = ArrayList()

    /**
     * Keyed by devId. Both lookup paths write to it, but only filterDevices reads it first;
     * getSupportServices always re-parses the meta.
     */
    val supportServicesCache = ConcurrentHashMap<String, SupportServices>()

    /**
     * Confirms sent to a server that are waiting for its svcConfirmAck, keyed "<server>_<token>".
     */
    val pendingConfirms = ConcurrentHashMap<String, ReqData<ServiceInfo>>()

    /**
     * Cancels sent to a server that are waiting for its svcCancelAck, keyed by service, server and
     * client joined with no separator, e.g. "cam"+"d1"+"d2" gives "camd1d2".
     */
    val pendingCancels = ConcurrentHashMap<String, ReqData<ServiceCancel>>()

    /**
     * Confirms forwarded to a client that are waiting for its ack, keyed "<client>_<token>".
     */
    val clientConfirms = ConcurrentHashMap<String, ReqData<ServiceInfo>>()

    /**
     * Cancels forwarded to a client, stored under the same concatenated key as pendingCancels.
     */
    val clientCancels = ConcurrentHashMap<String, ReqData<ServiceCancel>>()

    init {
        L.d(TAG, "ThingDeviceServiceManager init")
        DeviceServiceChannel.instance.initialize()

        DeviceServiceChannel.instance.setResponseListener(object : DeviceServiceResponseListener {
            override fun onResponse(devId: String, data: String) {
                // The envelope is expected to hold a string "reqType" and an object "data"; the
                // handlers below only ever see the inner object.
                val parseObject = JSON.parseObject(data)

                val reqType = parseObject.getString("reqType")

                L.d(TAG, "onResponse: $reqType, data=${data}")

                val jsonObject = parseObject.getJSONObject("data")

                // A message without a data object is dropped after logging, so no listener hears
                // about it.
                if (jsonObject == null) {
                    L.e(TAG, "onResponse: jsonObject is null")
                    return
                }

                // The inner object is turned back into text so each branch can parse it into its
                // own bean class.
                val dataStr = jsonObject.toJSONString()

                when (reqType) {
                    "svcConfirmAck" -> {
                        // The ack handlers are wrapped so that a malformed ack is logged rather
                        // than thrown back into the channel's callback.
                        try {
                            handleConfirmAck(
                                dataStr,
                                devId
                            )
                        } catch (e: Exception) {
                            L.e(
                                TAG,
                                "onResponse: dealConfirmAck error: $e"
                            )
                        }
                    }

                    "svcCancelAck" -> {
                        try {
                            handleCancelAck(dataStr)
                        } catch (e: Exception) {
                            L.e(TAG, "onResponse: dealCancelAck error: $e")
                        }
                    }

                    "svcResp" -> {
                        // The reply is passed to every listener together with the sending devId.
                        val serviceResponse = JSON.parseObject(
                            dataStr,
                            ServiceResponse::class.java
                        )

                        for (listener in listeners) {
                            listener.onSyncResponse(devId, serviceResponse)
                        }
                    }

                    "svcNotify" -> {
                        // Discovery notifications reach listeners without the sender's devId; only
                        // the parsed ServiceInfo is passed on.
                        val serviceInfo = JSON.parseObject(
                            dataStr,
                            ServiceInfo::class.java
                        )

                        for (listener in listeners) {
                            listener.onDiscovered(serviceInfo)
                        }
                    }

                    else -> {
                        // Any other reqType is only logged.
                        L.d(
                            TAG,
                            "onResponse: ${dataStr}"
                        )
                    }
                }

            }

        })
    }

    override fun addDeviceServiceListener(listener: DeviceServiceListener) {
        if (listeners.contains(listener)) {
            return
        }
        listeners.add(listener)
    }

    override fun getClientDevices(service: String): List<String> {
        // A device counts as a client when its SupportServices.client list contains the service
        // name; a null list counts as not supported.
        return filterDevices(service) { supportService: SupportServices, str ->
            supportService.client?.contains(str) ?: false
        }
    }

    override fun getServerDevices(service: String): List<String> {
        // Same as getClientDevices, but checks the server list.
        return filterDevices(service) { supportService: SupportServices, str ->
            supportService.server?.contains(str) ?: false
        }
    }

    override fun getSupportServices(devId: String): SupportServices? {
        // Reads the device's meta entry each time and overwrites the cache on success. Returns
        // null when the device, its meta, the key or the JSON text is missing or empty, when
        // parsing fails, or when parsing yields null.
        val devRespBean = DevListCacheManagerProvider.getDevListCacheManager().getDevRespBean(devId)

        if (devRespBean != null) {
            val meta = devRespBean.meta
            if (meta != null) {
                if (meta.containsKey("supportLanPlus")) {
                    val serviceJson = meta["supportLanPlus"] as String?
                    try {
                        if (!TextUtils.isEmpty(serviceJson)) {
                            val supportServices = JSON.parseObject(
                                serviceJson,
                                SupportServices::class.java
                            )
                            if (supportServices != null) {
                                supportServicesCache[devId] = supportServices
                                return supportServices
                            }
                        }
                    } catch (e: Exception) {
                        L.e(
                            TAG,
                            "getSupportServices: parseObject error, serviceJson=$serviceJson"
                        )
                    }
                }
            }
        }
        return null
    }


    override fun removeDeviceServiceListener(listener: DeviceServiceListener) {
        listeners.remove(listener)
    }

    override fun serviceCancel(
        serviceCancel: ServiceCancel,
        callback: IResultCallback
    ) {
        L.i(TAG, "serviceCancel: $serviceCancel")
        // First phase of a cancel: the request goes to the server device and is cached, so that
        // the server's svcCancelAck can be matched and forwarded on to the client.
        val jsonBean = ReqData<ServiceCancel>().apply {
            reqType = "svcCancel"
            data = serviceCancel
        }
        // add to cache map
        pendingCancels["${serviceCancel.service}${serviceCancel.server}${serviceCancel.client}"] =
            jsonBean

        // The callback only reports whether the send succeeded; completion is reported later
        // through the listeners' onCanceled.
        DeviceServiceChannel.instance.sendRequest(
            serviceCancel.server, JSON.toJSON(jsonBean) as JSONObject,
            callback
        )
    }

    override fun serviceConfirm(
        serviceInfo: ServiceInfo,
        permit: Boolean,
        callback: IResultCallback
    ) {
        L.i(TAG, "serviceConfirm: $serviceInfo permit=$permit")

        val jsonBean = ReqData<ServiceInfo>().apply {
            reqType = "svcConfirm"

            // A String desc is parsed into a JSON object so it goes out as a nested object; a JSON
            // object stays as it is, and any other value, null included, becomes an empty object.
            if (serviceInfo.desc is String) {
                val desc = serviceInfo.desc as String
                serviceInfo.desc = JSON.parseObject(desc)
            } else if (serviceInfo.desc !is JSONObject) {
                serviceInfo.desc = JSONObject()
            }
            data = serviceInfo
        }

        // A random UUID without hyphens, so 32 hex characters. It pairs the acks with this
        // confirm.
        val token = UUID.randomUUID().toString().replace("-", "")

        // data already points at serviceInfo, so setting token and permit here still puts them
        // into the serialized request. The caller's object is changed as well.
        serviceInfo.token = token
        serviceInfo.permit = permit

        // add to cache map
        pendingConfirms["${serviceInfo.server}_$token"] =
            jsonBean
        // The "<server>_<token>" key matches handleConfirmAck's "<devId>_<token>" when the ack
        // comes from the server.
        DeviceServiceChannel.instance.sendRequest(
            serviceInfo.server, JSON.toJSON(jsonBean) as JSONObject,
            callback
        )
    }

    override fun serviceDiscovery(
        devId: String,
        service: String,
        callback: IResultCallback
    ) {
        L.i(TAG, "serviceDiscovery: devId=$devId, serviceName=$service")

        // An empty devId is rejected with code "1001" and nothing is sent.
        if (TextUtils.isEmpty(devId)) {
            callback.onError("1001", "devId is empty")
            return
        }

        val jsonBean = ReqData<ServiceDiscovery>().apply {
            reqType = "svcDiscovery"
            data = ServiceDiscovery(service)
        }

        DeviceServiceChannel.instance.sendRequest(
            devId, JSON.toJSON(jsonBean) as JSONObject,
            callback
        )
    }

    override fun serviceSync(
        devId: String,
        serviceName: String,
        serverDeviceIds: List<String>,
        callback: IResultCallback
    ) {
        L.i(TAG, "serviceSync: devId=$devId, service=$serviceName")

        val jsonBean = ReqData<ServiceSync>().apply {
            reqType = "svcSync"
            data = ServiceSync().apply {
                service = serviceName
                servers = serverDeviceIds
            }
        }

        // The bean is serialized, then rebuilt from its JSON text, so the channel receives a
        // JSONObject parsed from a string.
        val jsonStr = JSON.toJSON(jsonBean) as JSONObject
        DeviceServiceChannel.instance.sendRequest(
            devId,
            JSON.parseObject(jsonStr.toJSONString()), callback
        )

    }

    /**
     * Second phase of a confirm: the same ReqData, which still carries the token and permit, is
     * sent to the client and cached under "<client>_<token>".
     */
    fun confirmToClient(
        serviceConfirm: ReqData<ServiceInfo>,
        callback: IResultCallback
    ) {
        L.i(TAG, "confirmToClient: $serviceConfirm")

        val confirmData = serviceConfirm.data
        // Without data there is no client to address, so the call fails with "1001" and nothing is
        // sent or cached.
        if (confirmData == null) {
            callback.onError("1001", "confirmData is null")
            return
        }
        clientConfirms["${confirmData.client}_${confirmData.token}"] = serviceConfirm
        DeviceServiceChannel.instance.sendRequest(
            confirmData.client,
            JSON.toJSON(serviceConfirm) as JSONObject,
            callback
        )
    }


    /**
     * The key is built from the sender's devId, so one token can match either map depending on who
     * acked. With server "s1", client "c1" and token "ab", an ack from s1 gives key "s1_ab", which
     * forwards the confirm to c1. The later ack from c1 gives "c1_ab", which notifies the
     * listeners.
     */
    fun handleConfirmAck(data: String, devId: String) {

        val serviceConfirmAck = JSON.parseObject(
            data,
            ServiceConfirmAck::class.java
        )

        val key = devId + "_" + serviceConfirmAck.token

        // sever 回复确认成功 发送给客户端
        var pendingConfirm = pendingConfirms[key]

        if (pendingConfirm != null) {
            // The entry is removed before forwarding, so a repeated server ack does not resend to
            // the client.
            pendingConfirms.remove(key)

            val serviceConfirmData = pendingConfirm.data

            L.i(TAG, "confirm server success, start to confirm client")

            confirmToClient(pendingConfirm, ConfirmCallback(serviceConfirmData))

        }

        // No return after the server branch. This lookup only hits when devId is the client,
        // because the keys carry different device ids.
        var clientConfirm = clientConfirms[key]
        if (clientConfirm != null) {

            clientConfirms.remove(key)

            val serviceConfirmData = clientConfirm.data

            if (serviceConfirmData != null) {
                L.i(
                    TAG,
                    "confirm success, client=${serviceConfirmData.client}, server=${serviceConfirmData.server}, service=${serviceConfirmAck.service}"
                )
                for (listener in listeners) {
                    // A missing permit is reported as false.
                    listener.onConfirmed(serviceConfirmData, serviceConfirmData.permit ?: false)
                }
            }
        }
    }

    /**
     * Second phase of a cancel: the request is forwarded to the client and cached under the same
     * concatenated key.
     */
    fun cancelToClient(
        serviceCancel: ReqData<ServiceCancel>,
        callback: IResultCallback
    ) {
        L.i(TAG, "cancelToClient: $serviceCancel")
        val cancelData = serviceCancel.data
        // Without data there is no client to address, so the call fails with "1001" and nothing is
        // sent or cached.
        if (cancelData == null) {
            callback.onError("1001", "cancelData is null")
            return
        }

        clientCancels["${cancelData.service}${cancelData.server}${cancelData.client}"] =
            serviceCancel

        DeviceServiceChannel.instance.sendRequest(
            cancelData.client,
            JSON.toJSON(serviceCancel) as JSONObject,
            callback
        )
    }


    /**
     * Unlike confirms, the key comes from the ack body, not from the sender, so both maps share
     * one key. The first ack for "camd1d2" finds pendingCancels, forwards to the client and
     * returns. That places the entry in clientCancels, so the next ack with that key notifies the
     * listeners.
     */
    fun handleCancelAck(data: String) {
        val cancelAck = JSON.parseObject(data, ServiceCancel::class.java)

        val key = cancelAck.service + cancelAck.server + cancelAck.client

        var pendingCancel = pendingCancels[key]

        if (pendingCancel != null) {

            L.i(TAG, "cancel server success, start to confirm client")

            pendingCancels.remove(key)
            val serviceCancelData = pendingCancel.data
            cancelToClient(pendingCancel, CancelCallback(serviceCancelData))
            // Returning here stops the same ack from also matching the clientCancels entry that
            // cancelToClient has just stored under this key.
            return
        }

        var clientCancel = clientCancels[key]
        if (clientCancel != null) {
            clientCancels.remove(key)
            val serviceCancelData = clientCancel.data
            // Listeners are notified only when the cached request still has data.
            if (serviceCancelData != null) {
                L.i(TAG, "cancel success, $serviceCancelData")
                for (listener in listeners) {
                    listener.onCanceled(serviceCancelData)
                }
            }
        }
    }

    /**
     * Collects every cached device whose SupportServices passes serviceChecker for the service.
     * The cache is checked first. A cached entry that fails the check falls through to a fresh
     * parse of the meta, which then replaces the cache entry.
     */
    fun filterDevices(
        service: String,
        serviceChecker: (SupportServices, String) -> Boolean
    ): List<String> {
        val devRespBeanList =
            DevListCacheManagerProvider.getDevListCacheManager()?.devRespBeanList
        // With no device list there are no candidates, so the result is empty rather than null.
        if (devRespBeanList == null) {
            return emptyList()
        }
        val devices = ArrayList<String>()
        for (devRespBean in devRespBeanList) {
            if (devRespBean != null) {
                //缓存supportService
                val devId = devRespBean.devId
                val supportService = supportServicesCache[devId]
                if (supportService != null && serviceChecker(supportService, service)) {
                    devices.add(devId)
                    // A cache hit skips parsing the meta for this device.
                    continue
                }
                val meta = devRespBean.meta
                if (meta != null) {
                    if (meta.containsKey("supportLanPlus")) {
                        // A missing or non-string meta value skips the device.
                        val serviceJson = meta["supportLanPlus"] as? String ?: continue
                        try {
                            val ss = JSON.parseObject(
                                serviceJson,
                                SupportServices::class.java
                            )
                            if (ss != null) {
                                supportServicesCache[devId] = ss
                                if (serviceChecker(ss, service)) {
                                    devices.add(devId)
                                }
                            }
                        } catch (e: Exception) {
                            // A parse failure is logged, and the device is left out without
                            // stopping the scan.
                            L.e(
                                TAG,
                                "getDevices: parseObject error, serviceJson=$serviceJson"
                            )
                        }
                    }
                }
            }
        }
        return devices
    }

    /**
     * Used for the forward to the client. It only logs, so a failed send does not reach any
     * listener, and the request stays in clientConfirms.
     */
    class ConfirmCallback(private val info: ServiceInfo?) : IResultCallback {
        override fun onError(code: String?, error: String?) {
            L.e(
                TAG,
                "confirm error, client=${info?.client}, server=${info?.server}, service=${info?.service}, code=$code, error=$error"
            )
        }

        override fun onSuccess() {
            L.d(
                TAG,
                "send confirm to client success. client=${info?.client}, server=${info?.server}, service=${info?.service}"
            )
        }
    }

    /**
     * Used for forwarded cancels. It only logs the outcome, and listeners hear nothing from it.
     */
    class CancelCallback(private val cancel: ServiceCancel?) : IResultCallback {
        override fun onError(code: String?, error: String?) {
            L.e(TAG, "send cancel error,  $cancel")
        }

        override fun onSuccess() {
            L.d(TAG, "send cancel to client success. $cancel")
        }

    }

}
