/*
 * Runs file operations against one device over two channels: BLE transparent data, and a UDP
 * session paired with a local HTTP server. The operations are listing files, querying abilities,
 * opening and closing the device AP, deleting, cancelling and sending files. A request that
 * expects a device reply stores its callback in a per-operation map keyed by device id and guarded
 * by a mutex. Replies from the BLE response listener or the UDP pack listener are parsed in
 * handleBleCommand, which removes the matching callback so it answers once. BLE sending walks a
 * queue one file at a time: ready request, up to 6 s wait for the ready answer, data-channel
 * upload, then the next file. The UDP path needs startFileServer to store an ApModeConfig first,
 * and progressCallback reports progress only for names that a file list response put into
 * fileInfoByName.
 */
package com.calverex.sdk.device.filetrans

import android.net.Network
import android.text.TextUtils
import com.calverex.sdk.core.PluginManager
import com.calverex.sdk.device.FileTransferCommandEncoder
import com.calverex.sdk.device.NetworkHandleResolver
import com.calverex.smart.android.base.ThingSmartSdk
import com.calverex.smart.android.ble.IThingBleManager
import com.calverex.smart.android.ble.api.DataChannelListener
import com.calverex.smart.android.ble.api.DeviceDataBean
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.device.ThingNetworkApi
import com.calverex.smart.android.device.ThingNetworkBinder
import com.calverex.smart.android.device.callback.ProgressCallback
import com.calverex.smart.android.device.callback.SendUdpCallback
import com.calverex.smart.android.device.callback.UdpPackListener
import com.calverex.smart.home.sdk.callback.IThingResultCallback
import com.calverex.smart.interior.api.IThingBlePlugin
import com.calverex.smart.sdk.device.filetrans.APInfo
import com.calverex.smart.sdk.device.filetrans.ApModeConfig
import com.calverex.smart.sdk.device.filetrans.CmdChannel
import com.calverex.smart.sdk.device.filetrans.DeviceCapabilities
import com.calverex.smart.sdk.device.filetrans.Error
import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import com.calverex.smart.sdk.device.filetrans.FileRequest
import com.calverex.smart.sdk.device.filetrans.FileResponse
import com.calverex.smart.sdk.device.filetrans.FileServerListener
import com.calverex.smart.sdk.device.filetrans.FileStatusInfo
import com.calverex.smart.sdk.device.filetrans.FileTransferListener
import com.calverex.smart.sdk.device.filetrans.IFileTransfer
import com.calverex.smart.sdk.device.filetrans.ReqType
import com.calverex.smart.sdk.device.filetrans.Status
import java.io.File
import java.util.concurrent.TimeoutException
import kotlin.collections.ArrayDeque
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Single shared instance, so every field below is process-wide; each public call overwrites devId,
 * and sendDeviceFiles also overwrites baseDir and the listener, so later events are tied to the
 * latest call.
 */
object FileTransfer : IFileTransfer {

    private const val LOG_TAG = "ThingFileTransfer"
    private const val DATA_PARSE_ERROR = "data parse error"
    /**
     * How long a BLE ready request waits for the device's transfer-ready answer before the pending
     * ready callback is failed.
     */
    private const val TIMEOUT_6S_MS = 6_000L
    private const val TIMEOUT_8S_MS = 8_000L
    /**
     * Limit for each BLE transparent publish to report delivery before it resolves as a
     * TimeoutException.
     */
    private const val TIMEOUT_10S_MS = 10_000L

    /**
     * Every launch in this object uses this IO scope; paths that deliver device replies or BLE
     * errors switch to Dispatchers.Main.
     */
    internal val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Set by sendDeviceFiles; used as the HTTP server's upload directory and as the parent of BLE
     * upload paths (baseDir/fileId).
     */
    private var baseDir: File? = null
    /**
     * Device id of the last public call; the UDP listener, progress callbacks and BLE queue read
     * it, so a read before any public call throws UninitializedPropertyAccessException.
     */
    internal lateinit var devId: String
    /**
     * -1 means no UDP session; initHttpServer sets it and stopFileServerInternal destroys the
     * session and resets it to -1.
     */
    private var udpSessionId: Long = -1L
    internal var transferListener: FileTransferListener? = null
    /**
     * The last speed the BLE data channel reported, given with the next progress.
     */
    internal var currentSpeed: Int = 0
        private set
    /**
     * Files still waiting on the BLE path; processNextFile pops from the front, and each sendBLE
     * replaces the whole queue.
     */
    private var pendingFiles: ArrayDeque<FileInfoModel> = ArrayDeque()
    private var bleState: Int = 0
    /**
     * True only after startServer returned a non-negative result without throwing; it gates the
     * UDP paths, and sendUdp tries a start when it is false.
     */
    private var isServerInit: Boolean = false
    private var fileServerListener: FileServerListener? = null
    /**
     * Stored by startFileServer; without it initHttpServer returns at once, so the UDP paths
     * cannot start a server before that call.
     */
    private var apModeConfig: ApModeConfig? = null

    // 协程安全的回调管理
    private val capabilityCallbacks: MutableMap<String, IThingResultCallback<DeviceCapabilities>> = mutableMapOf()
    /**
     * Each map holds at most one pending callback per device id; a second request before the reply
     * replaces the first, whose callback is then never called.
     */
    private val fileListCallbacks: MutableMap<String, IThingResultCallback<List<FileInfoModel>>> = mutableMapOf()
    private val apInfoCallbacks: MutableMap<String, IThingResultCallback<APInfo>> = mutableMapOf()
    private val transferReadyCallbacks: MutableMap<String, IThingResultCallback<List<FileResponse>>> = mutableMapOf()
    private val deleteCallbacks: MutableMap<String, IThingResultCallback<List<FileResponse>>> = mutableMapOf()
    private val cancelCallbacks: MutableMap<String, IThingResultCallback<List<FileResponse>>> = mutableMapOf()

    /**
     * Filled only by a file list response, keyed by fileName, or by fileId when the name is empty;
     * progressCallback drops events for names not found here.
     */
    private val fileInfoByName: MutableMap<String, FileInfoModel> = mutableMapOf()
    /**
     * One ready-timeout job per device; cancelTimeoutJob clears it when a reply with any known cmd
     * arrives.
     */
    private val timeoutJobs: MutableMap<String, Job> = mutableMapOf()

    // Mutex 用于协程安全的同步
    private val fileListMutex = Mutex()
    /**
     * Each mutex guards only the callback map of the same name; timeoutJobs and fileInfoByName are
     * touched outside any of them.
     */
    private val capabilityCallbacksMutex = Mutex()
    private val transferReadyMutex = Mutex()
    private val deleteMutex = Mutex()
    private val cancelMutex = Mutex()
    private val apInfoMutex = Mutex()

    /**
     * Receives packets from the UDP session. Payloads go through the same parser and dispatch as
     * BLE replies, tied to the current devId rather than to anything in the packet.
     */
    private val udpPackListener: UdpPackListener = object : UdpPackListener {
        override fun onDataReceived(
            seq: Long, type: Int, data: ByteArray?, fromIp: String?, fromPort: Int
        ) {
            L.d(
                LOG_TAG,
                "onDataReceived: seq:$seq, type:$type, data:$data, fromIp:$fromIp, fromPort:$fromPort"
            )
            // A null payload is dropped and no pending callback is touched, so a waiting request
            // stays pending.
            if (data == null) {
                L.e(LOG_TAG, "onDataReceived: data is null")
                return
            }
            // Dispatch moves to the main thread, so result callbacks completed by a UDP reply run
            // there.
            scope.launch(Dispatchers.Main) {
                handleBleCommand(data, devId)
            }
        }

        // Session errors are only logged; no pending callback is failed here.
        override fun onError(sequence: Long, errorCode: Int, errorMessage: String?) {
            L.w(LOG_TAG, " udp session error: seq:$sequence, errorCode:$errorCode, message:$errorMessage")
        }
    }

    /**
     * Given to the HTTP server in initHttpServer; it turns the server's start, progress and end
     * events into FileStatusInfo for transferListener, and its fields carry state from one event
     * to the next.
     */
    private val progressCallback = object : ProgressCallback {
        // Byte count at the previous progress event, so each event can report the bytes sent since
        // then.
        private var lastBytes: Long = 0
        private var currentReqType = ReqType.PUT
        private var totalBytesSent: Long = 0
        // Last reported percent, reused as the progress of a failed end event.
        private var failedProgress: Int = 0

        override fun onStart(reqType: Int, fileName: String?, totalBytes: Long) {
            // reqType 0 maps to GET and any other value to PUT; the choice is kept for the
            // progress and end events that follow.
            this.currentReqType =
                if (reqType == 0) ReqType.GET else ReqType.PUT
            L.i(LOG_TAG, "onStart: reqType:$reqType, fileName:$fileName")
            if (fileName == null) {
                L.e(LOG_TAG, "onStart: fileName is null")
                return
            }
            val fileInfoModel = fileInfoByName[fileName] ?: run {
                L.e(LOG_TAG, "onStart: fileInfoModel is null")
                return
            }
            // Reset per file so the first progress delta counts from zero; totalBytes is kept so
            // onEnd can report the size.
            lastBytes = 0
            totalBytesSent = totalBytes
            val type = currentReqType
            transferListener?.onFileTransfer(
                devId, FileStatusInfo().apply {
                    fileId = fileInfoModel.fileId
                    fileType = fileInfoModel.fileType
                    filePath = fileName
                    this.fileSize = totalBytes.toInt()
                    this.reqType = type
                    status = Status.Begin
                })
        }

        override fun onProgress(
            fileName: String?,
            progress: Int,
            currentBytes: Long,
            totalBytes: Long
        ) {
            L.d(LOG_TAG, "onProgress: fileName:$fileName, progress:$progress")
            // A null fileName finds no entry, so the event is dropped like an unknown name.
            val fileInfoModel = fileInfoByName[fileName] ?: run {
                L.e(LOG_TAG, "onStart: fileInfoModel is null")
                return
            }
            // Bytes since the previous event: 4096 then 12288 gives 8192. A negative currentBytes
            // gives 0, and lastBytes still takes the negative value.
            val speed = if (currentBytes < 0) 0 else currentBytes - lastBytes
            lastBytes = currentBytes
            failedProgress = progress
            val type = currentReqType
            transferListener?.onFileTransfer(
                devId, FileStatusInfo().apply {
                    reqType = type
                    status = Status.Working
                    fileSize = totalBytes.toInt()
                    currentSize = currentBytes.toInt()
                    this.progress = progress
                    fileId = fileInfoModel.fileId
                    fileType = fileInfoModel.fileType
                    this.speed = speed.toInt()
                    // Progress events report the full path under baseDir when one is set, while
                    // start and end events report the bare name.
                    this.filePath =
                        baseDir?.let { "${it.absolutePath}${File.separator}$fileName" }
                            ?: fileName
                })
        }

        override fun onEnd(reqType: Int, fileName: String?, status: Int) {
            L.i(LOG_TAG, "onEnd: reqType:$reqType, fileName:$fileName, status:$status")
            if (fileName == null) {
                L.e(LOG_TAG, "onStart: fileName is null")
                return
            }
            val fileInfoModel = fileInfoByName[fileName] ?: run {
                L.e(LOG_TAG, "onStart: fileInfoModel is null")
                return
            }
            val type = currentReqType
            transferListener?.onFileTransfer(
                devId, FileStatusInfo().apply {
                    this.fileId = fileInfoModel.fileId
                    this.fileType = fileInfoModel.fileType
                    this.reqType = type
                    // Status 0 is success: progress is forced to 100 and currentSize to the total
                    // from onStart. Otherwise the last progress and byte count seen are reported.
                    this.status =
                        if (status == 0) Status.Success else Status.Failure
                    this.filePath = fileName
                    this.fileSize =
                        totalBytesSent.toInt()
                    if (status == 0) {
                        this.progress = 100
                        this.currentSize = totalBytesSent.toInt()
                    } else {
                        this.progress = failedProgress
                        this.currentSize = lastBytes.toInt()
                    }
                })
        }
    }

    //资源注册
    init {
        // The BLE listener goes to the BLE manager when the object is first used, and to any later
        // manager when a call first reaches it.
        registerBleResponseListener()
    }

    /**
     * Installed as the server's stop listener by startFileServer; after it clears
     * fileServerListener, later stops notify nobody until startFileServer sets one again.
     */
    private fun onHttpServerStopped() {
        L.i(LOG_TAG, "http server stop")
        fileServerListener?.onStopped()
        fileServerListener = null
    }

    /**
     * Handed to ThingNetworkBinder.init as the lookup from a network handle to an Android Network.
     */
    private fun findNetwork(netId: Long): Network? {
        return ThingNetworkBinder.findNetworkByHandle(ThingSmartSdk.getApplication(), netId)
    }

    /**
     * Registered on each new BLE manager by getBleManager; unlike the UDP path it uses the device
     * id carried by the BLE event.
     */
    private fun onBleResponse(devId: String, bean: DeviceDataBean) {
        scope.launch(Dispatchers.Main) {
            handleBleCommand(bean.data, devId)
        }
    }

    /**
     * Runs when the UDP send of the close-AP command reports. On errorCode 0 it tears down the UDP
     * session and HTTP server, then reports success with null, since no device reply is awaited.
     */
    private fun onCloseDeviceApAck(
        resultCallback: IThingResultCallback<APInfo>,
        seq: Long,
        errorCode: Int
    ) {
        scope.launch(Dispatchers.Main) {
            if (errorCode != 0) {
                L.e(LOG_TAG, "closeDeviceAp error: seq:$seq, errorCode:$errorCode")
                resultCallback.onError(errorCode.toString(), "errorCode: $errorCode")
            } else {
                L.i(LOG_TAG, "closeDeviceAp cmd success: seq:$seq")
                stopFileServerInternal()
                resultCallback.onSuccess(null)
            }
        }
    }

    /**
     * On a send failure the stored delete callback is removed and the caller's callback gets the
     * error; on success the result comes later through handleDeleteFileResponse.
     */
    private fun onDeleteDeviceFileAck(
        resultCallback: IThingResultCallback<List<FileResponse>>, devId: String,
        seq: Long,
        errorCode: Int
    ) {
        L.w(LOG_TAG, "send deleteDeviceFile error: seq:$seq, errorCode:$errorCode")
        if (errorCode != 0) {
            scope.launch {
                removeCallback(deleteCallbacks, deleteMutex, devId)
            }
            resultCallback.onError("16011", "errorCode: $errorCode")
        } else {
            L.i(LOG_TAG, "send deleteDeviceFile cmd success: seq:$seq")
        }
    }

    /**
     * Same pattern as the delete ack: a send failure drops the stored cancel callback and errors
     * at once, and success waits for a reply with cmd 21.
     */
    private fun onStopTransportFilesAck(
        resultCallback: IThingResultCallback<List<FileResponse>>,
        deviceId: String,
        seq: Long,
        errorCode: Int
    ) {
        L.w(LOG_TAG, "send stopTransportFiles error: seq:$seq, errorCode:$errorCode")
        if (errorCode != 0) {
            scope.launch {
                removeCallback(cancelCallbacks, cancelMutex, deviceId)
            }
            resultCallback.onError("16012", "errorCode: $errorCode")
        } else {
            L.i(LOG_TAG, "send stopTransportFiles success: seq:$seq")
        }
    }

    /**
     * Only a send failure is reported, as a Failure event with an empty fileId; on success
     * reporting is left to progressCallback through the HTTP server.
     */
    private fun onSendDeviceFilesAck(
        fileTransferListener: FileTransferListener,
        deviceId: String,
        seq: Long,
        errorCode: Int
    ) {
        L.w(LOG_TAG, "sendDeviceFiles error: seq:$seq, errorCode:$errorCode")
        if (errorCode != 0) {
            fileTransferListener.onFileTransfer(deviceId, FileStatusInfo().apply {
                status = Status.Failure
                fileId = ""
                fileSize = 0
                fileType = 0
                error = Error(errorCode, "errorCode: $errorCode")
            })
        } else {
            L.i(LOG_TAG, "sendDeviceFiles cmd success: seq:$seq")
        }
    }

    //注册蓝牙监听
    private fun registerBleResponseListener() {
        // Called for its side effect: getBleManager registers the response listener on any manager
        // it has not seen.
        getBleManager()
    }

    /**
     * Only the UDP channel is accepted; BLE is refused with 16012 and a missing server with 16014,
     * both before anything is sent.
     */
    override fun closeDeviceAp(
        devId: String,
        cmdChannel: CmdChannel,
        resultCallback: IThingResultCallback<APInfo>
    ) {
        this.devId = devId
        L.i(LOG_TAG, "closeDeviceAp: devId:$devId")
        val data = FileTransferCommandEncoder.buildCloseApCommand(cmdChannel == CmdChannel.BLE)
        if (cmdChannel == CmdChannel.BLE) {
            L.e(LOG_TAG, "closeTransport: NOT SUPPORT")
            resultCallback.onError("16012", "NOT SUPPORT")
            return
        }
        if (isServerInit.not()) {
            L.w(LOG_TAG, "http server not init")
            resultCallback.onError("16014", "Not init server")
            return
        }
        sendUdp(data) { seq, errorCode ->
            onCloseDeviceApAck(resultCallback, seq, errorCode)
        }
    }

    /**
     * 删除⽂件
     */
    override fun deleteDeviceFile(
        devId: String,
        cmdChannel: CmdChannel,
        deleteInfoList: List<FileInfoModel>,
        resultCallback: IThingResultCallback<List<FileResponse>>
    ) {
        this.devId = devId
        val data = FileTransferCommandEncoder.buildDeleteFilesCommand(cmdChannel == CmdChannel.BLE, deleteInfoList)
        scope.launch {
            // 存储回调 线程安全
            registerCallback(deleteCallbacks, deleteMutex, devId, resultCallback)
        }
        // BLE path: a publish failure or timeout fails the stored callback through handleBleError.
        // The UDP path below needs a started server and waits for a reply with cmd 20.
        if (cmdChannel == CmdChannel.BLE) {
            scope.launch {
                publishTransparentDataAsync(devId, data, TIMEOUT_10S_MS).onFailure {
                    handleBleError(
                        devId, "-1", it.message ?: "", deleteMutex, deleteCallbacks,
                        resultCallback, it is TimeoutException
                    )
                }
            }
            return
        }
        if (isServerInit.not()) {
            L.w(LOG_TAG, "http server not init")
            resultCallback.onError("16014", "Not init server")
            return
        }
        sendUdp(data) { seq, errorCode ->
            onDeleteDeviceFileAck(resultCallback, devId, seq, errorCode)
        }
    }

    /**
     * 获取设备上指定的⽂件路径列表。
     */
    override fun getDeviceFilesList(
        devId: String,
        fileRequest: FileRequest,
        resultCallback: IThingResultCallback<List<FileInfoModel>>
    ) {
        this.devId = devId
        //指令编码
        val list = FileTransferCommandEncoder.buildFileListCommand(fileRequest)
        // Registration and publish run in one coroutine, so the callback is stored before the
        // command leaves and the reply with cmd 2 can find it.
        scope.launch {
            // 存储回调 线程安全
            registerCallback(fileListCallbacks, fileListMutex, devId, resultCallback)
            publishTransparentDataAsync(devId, list, TIMEOUT_10S_MS).onFailure {
                handleBleError(
                    devId, "-1", it.message ?: "", fileListMutex, fileListCallbacks,
                    resultCallback, it is TimeoutException
                )
            }
        }

    }

    //打开设备的 AP（热点），并等待设备的响应。
    override fun openDeviceAP(
        devId: String,
        resultCallback: IThingResultCallback<APInfo>
    ) {
        this.devId = devId
        val command = FileTransferCommandEncoder.buildOpenApCommand()
        // BLE only; the device answers with cmd 17, which handleWifiConfigResponse passes on as
        // APInfo.
        scope.launch {
            // 存储回调 线程安全
            registerCallback(apInfoCallbacks, apInfoMutex, devId, resultCallback)
            publishTransparentDataAsync(devId, command, TIMEOUT_10S_MS).onFailure {
                handleBleError(
                    devId, "-1", it.message ?: "", apInfoMutex, apInfoCallbacks,
                    resultCallback, it is TimeoutException
                )
            }
        }
    }

    /**
     * 中断⽂件传输。
     */
    private fun stopBleFileUpload() {
        // Posts a stop command to the BLE data channel for the current devId with no callback; a
        // missing plugin or manager only logs.
        val plugin = PluginManager.service(IThingBlePlugin::class.java)
        if (plugin == null) {
            L.e(LOG_TAG, "[bleFileUpload] iThingBlePlugin is NULL")
            return
        }

        val bleManager = plugin.thingBleManager
        if (bleManager == null) {
            L.e(LOG_TAG, "[bleFileUpload] bleManager is NULL")
            return
        }

        val args = mapOf(
            "devId" to devId,
            "command" to "stop",
            "type" to 1,
            "filePath" to ""
        )

        bleManager.postDataChannel(args, null)
        L.i(LOG_TAG, "stopBleFileUpload: stop ble file upload")
    }

    /**
     * Each part is torn down only when marked live, so a second call only logs.
     */
    private fun stopFileServerInternal() {
        if (udpSessionId == -1L) {
            L.w(LOG_TAG, "closeTransport: udp session not init")
        } else {
            ThingNetworkApi.destroyUdpSession(udpSessionId)
            udpSessionId = -1L
        }
        if (isServerInit) {
            ThingNetworkApi.stopServer()
            isServerInit = false
        }
        L.i(LOG_TAG, "stop file server.")
    }

    //查询设备的能力/特性。
    override fun queryDeviceAbilities(
        devId: String,
        resultCallback: IThingResultCallback<DeviceCapabilities>
    ) {
        this.devId = devId
        val data = FileTransferCommandEncoder.buildQueryAbilitiesCommand()
        // Same single-coroutine register-then-publish pattern; the answer comes back with cmd 16.
        scope.launch {
            // 存储回调
            registerCallback(capabilityCallbacks, capabilityCallbacksMutex, devId, resultCallback)

            // 通过蓝牙发送命令
            publishTransparentDataAsync(devId, data, TIMEOUT_10S_MS).onFailure {
                handleBleError(
                    devId, "-1", it.message ?: "", capabilityCallbacksMutex, capabilityCallbacks,
                    resultCallback, it is TimeoutException
                )
            }
        }
    }

    // 使⽤该接⼝发送⽂件到设备。
    override fun sendDeviceFiles(
        devId: String,
        reqType: ReqType,
        baseDir: File,
        files: List<FileInfoModel>,
        cmdChannel: CmdChannel,
        fileTransferListener: FileTransferListener
    ) {
        // Stored first because the BLE queue and progressCallback read them after this call
        // returns.
        this.devId = devId
        this.baseDir = baseDir
        this.transferListener = fileTransferListener

        if (cmdChannel == CmdChannel.BLE) {
            L.i(LOG_TAG, "sendDeviceFiles by ble for device")
            // BLE sends files one by one through the ready/upload queue, always as PUT, whatever
            // reqType says.
            sendBLE(files)
        } else {
            // UDP sends one command for all files and passes reqType through.
            val data = FileTransferCommandEncoder.buildTransferFilesCommand(reqType, false, files)
            L.i(LOG_TAG, "sendDeviceFiles by UDP for device")
            // A server started before this call serves the files from this baseDir too.
            ThingNetworkApi.setUploadDir(baseDir.absolutePath)
            sendUdp(data) { seq, errorCode ->
                onSendDeviceFilesAck(fileTransferListener, devId, seq, errorCode)
            }
        }
    }

    /**
     * 开启 Transport 服务。
     */
    @Synchronized
    override fun startFileServer(
        apConfig: ApModeConfig,
        resultCallback: FileServerListener
    ) {
        // @Synchronized locks the object, the same monitor as stopFileServer and the lock in
        // getBleManager. The config is kept for later automatic starts in sendUdp.
        apModeConfig = apConfig
        ThingNetworkApi.setStopServerListener {
            onHttpServerStopped()
        }
        fileServerListener = resultCallback
        // If a server is already running, initHttpServer stops it first, so this restarts it with
        // the new config.
        initHttpServer(resultCallback)
    }

    /**
     * 停⽌ Transport 服务。
     */
    @Synchronized
    override fun stopFileServer() {
        stopFileServerInternal()
    }

    /**
     * 停⽌⽂件传输。
     */
    override fun stopTransportFiles(
        devId: String,
        cmdChannel: CmdChannel,
        deleteInfoList: List<FileInfoModel>,
        resultCallback: IThingResultCallback<List<FileResponse>>
    ) {
        // stopBleFileUpload runs on both channels before the stop command is built.
        this.devId = devId
        // 停⽌BLE⽂件传输
        stopBleFileUpload()

        // 构造停⽌传输指令
        val data = FileTransferCommandEncoder.buildStopTransferCommand(cmdChannel == CmdChannel.BLE, deleteInfoList)

        // BLE path registers and publishes in one coroutine, like the file list request.
        if (cmdChannel == CmdChannel.BLE) {
            scope.launch {
                registerCallback(cancelCallbacks, cancelMutex, devId, resultCallback)
                publishTransparentDataAsync(devId, data, TIMEOUT_10S_MS).onFailure {
                    handleBleError(
                        devId, "-1", it.message ?: "", cancelMutex, cancelCallbacks,
                        resultCallback, it is TimeoutException
                    )
                }
            }
            return
        }
        // UDP path stores the callback for the reply with cmd 21, which
        // handleCancelTransferResponse completes.
        scope.launch {
            // 存储回调
            registerCallback(cancelCallbacks, cancelMutex, devId, resultCallback)
        }
        if (isServerInit.not()) {
            L.w(LOG_TAG, "http server not init")
            resultCallback.onError("16014", "Not init server")
            return
        }
        sendUdp(data) { seq, errorCode ->
            onStopTransportFilesAck(resultCallback, devId, seq, errorCode)
        }
    }

    // ============================================================================
    // 业务回调处理方法
    // ============================================================================

    /**
     * 解析设备响应并按指令码分发
     */
    private suspend fun handleBleCommand(data: ByteArray, deviceId: String) {
        // The packet's cmd picks the handler and its data is passed on untyped; each handler
        // checks the type itself.
        val packet = FileTransferParser.parse(data)
        L.i(LOG_TAG, "get: cmd=${packet.cmd.toInt()}")
        // Each known cmd first cancels the device's ready timeout, even when the reply is not a
        // ready answer; cmd 18 and 19 both complete the ready wait. An unknown cmd leaves the
        // timeout running.
        when (packet.cmd.toInt()) {
            2 -> {
                cancelTimeoutJob(deviceId)
                handleFileListResponse(deviceId, packet.data)
            }

            16 -> {
                cancelTimeoutJob(deviceId)
                handleDeviceCapabilityResponse(deviceId, packet.data)
            }

            17 -> {
                cancelTimeoutJob(deviceId)
                handleWifiConfigResponse(deviceId, packet.data)
            }

            18, 19 -> {
                cancelTimeoutJob(deviceId)
                handleTransferReadyResponse(deviceId, packet.data)
            }

            20 -> {
                cancelTimeoutJob(deviceId)
                handleDeleteFileResponse(deviceId, packet.data)
            }

            21 -> {
                cancelTimeoutJob(deviceId)
                handleCancelTransferResponse(deviceId, packet.data)
            }

            else -> L.w(LOG_TAG, "error cmd: ${packet.cmd.toInt()}")
        }
    }

    /**
     * 处理设备能力响应
     */
    private suspend fun handleDeviceCapabilityResponse(deviceId: String, response: Any?) {
        // A payload of any other type becomes null and is still given to onSuccess.
        val capabilities = response as? DeviceCapabilities
        L.i(LOG_TAG, "Handling device capability response for device $deviceId: $capabilities")
        val callback = removeCallback(capabilityCallbacks, capabilityCallbacksMutex, deviceId)
        callback?.onSuccess(capabilities)
    }

    /**
     * 处理Wi-Fi配置响应
     */
    private suspend fun handleWifiConfigResponse(deviceId: String, response: Any?) {
        val apInfo = response as? APInfo
        L.i(LOG_TAG, "Handling Wi-Fi config response for device $deviceId: $apInfo")
        val callback = removeCallback(apInfoCallbacks, apInfoMutex, deviceId)
        callback?.onSuccess(apInfo)
    }

    /**
     * 处理传输准备就绪响应
     */
    private suspend fun handleTransferReadyResponse(deviceId: String, response: Any?) {
        // Success only when every element is a FileResponse; an empty list passes (0 == 0). The
        // stored callback comes from waitForFileReadyResponse, so success starts the upload and an
        // error fails the file and moves on.
        if (response is List<*>) {
            L.i(LOG_TAG, "Handling transfer ready response for device $deviceId")
            val transferReadyList = response.filterIsInstance<FileResponse>()
            if (transferReadyList.size == response.size) {
                val callback = removeCallback(transferReadyCallbacks, transferReadyMutex, deviceId)
                callback?.onSuccess(transferReadyList)
            } else {
                L.e(LOG_TAG, "Transfer ready response for device $deviceId contains non-ReadyFileInfo elements")
                val callback = removeCallback(transferReadyCallbacks, transferReadyMutex, deviceId)
                callback?.onError(DATA_PARSE_ERROR, DATA_PARSE_ERROR)
            }
        } else {
            L.e(LOG_TAG, "Transfer ready response for device $deviceId is not a List type")
            val callback = removeCallback(transferReadyCallbacks, transferReadyMutex, deviceId)
            callback?.onError(DATA_PARSE_ERROR, DATA_PARSE_ERROR)
        }
    }

    /**
     * 处理文件列表响应
     */
    private suspend fun handleFileListResponse(deviceId: String, response: Any?) {
        if (response is List<*>) {
            val fileList = response.filterIsInstance<FileInfoModel>()
            if (fileList.size == response.size) {
                // The name index is rebuilt from scratch on each good list, so names from an
                // earlier listing stop producing progress events; with duplicate names the last
                // entry wins.
                fileInfoByName.clear()
                fileList.forEach {
                    // Empty names are replaced by fileId inside the model itself, so the caller
                    // sees it too: fileName "" with fileId "a1" is stored and returned as "a1".
                    if (TextUtils.isEmpty(it.fileName)) {
                        it.fileName = it.fileId
                    }
                    fileInfoByName[it.fileName] = it
                }
                L.i(LOG_TAG, "Handling file list response for device $deviceId: $fileList")
                val callback =
                    removeCallback(
                        fileListCallbacks,
                        fileListMutex,
                        deviceId
                    )
                callback?.onSuccess(fileList)
            } else {
                L.e(
                    LOG_TAG,
                    "File list response for device $deviceId contains non-FileInfoModel elements"
                )
                val callback = removeCallback(
                    fileListCallbacks,
                    fileListMutex,
                    deviceId
                )
                callback?.onError(DATA_PARSE_ERROR, "data parse")
            }
        } else {
            L.e(LOG_TAG, "File list response for device $deviceId is not a List type")
            val callback = removeCallback(
                fileListCallbacks,
                fileListMutex,
                deviceId
            )
            callback?.onError(DATA_PARSE_ERROR, "data parse")
        }
    }

    /**
     * 处理删除文件响应
     */
    private suspend fun handleDeleteFileResponse(deviceId: String, response: Any?) {
        // Same all-elements-must-match check as the ready reply; any mismatch or non-list payload
        // reports DATA_PARSE_ERROR for both code and message.
        if (response is List<*>) {
            val deleteStatusList = response.filterIsInstance<FileResponse>()
            if (deleteStatusList.size == response.size) {
                L.i(LOG_TAG, "Handling delete file response for device $deviceId: $deleteStatusList")
                val callback =
                    removeCallback(deleteCallbacks, deleteMutex, deviceId)
                callback?.onSuccess(deleteStatusList)
            } else {
                L.e(
                    LOG_TAG,
                    "Delete file response for device $deviceId contains non-DeleteOrStopFileAck elements"
                )
                val callback =
                    removeCallback(deleteCallbacks, deleteMutex, deviceId)
                callback?.onError(DATA_PARSE_ERROR, DATA_PARSE_ERROR)
            }
        } else {
            L.e(LOG_TAG, "Delete file response for device $deviceId is not a List type")
            val callback =
                removeCallback(deleteCallbacks, deleteMutex, deviceId)
            callback?.onError(DATA_PARSE_ERROR, DATA_PARSE_ERROR)
        }
    }

    /**
     * 处理取消传输响应
     */
    private suspend fun handleCancelTransferResponse(deviceId: String, response: Any?) {
        // Completes the callback stored by stopTransportFiles, with the same type check as the
        // delete reply.
        L.i(LOG_TAG, "Handling cancel transfer response for device $deviceId")
        if (response is List<*>) {
            val cancelStatusList = response.filterIsInstance<FileResponse>()
            if (cancelStatusList.size == response.size) {
                L.i(
                    LOG_TAG,
                    "Handling cancel transfer response for device $deviceId: $cancelStatusList"
                )
                val callback =
                    removeCallback(cancelCallbacks, cancelMutex, deviceId)
                callback?.onSuccess(cancelStatusList)
            } else {
                L.e(
                    LOG_TAG,
                    "Cancel transfer response for device $deviceId contains non-DeleteOrStopFileAck elements"
                )
                val callback =
                    removeCallback(cancelCallbacks, cancelMutex, deviceId)
                callback?.onError(DATA_PARSE_ERROR, DATA_PARSE_ERROR)
            }
        } else {
            L.e(LOG_TAG, "Cancel transfer response for device $deviceId is not a List type")
            val callback =
                removeCallback(cancelCallbacks, cancelMutex, deviceId)
            callback?.onError(DATA_PARSE_ERROR, DATA_PARSE_ERROR)
        }
    }

    /**
     * 等待文件准备响应
     */
    private suspend fun waitForFileReadyResponse(fileInfo: FileInfoModel) {
        // Stores a ready callback that starts the upload on success, or fails the file and moves
        // on, then arms a 6 s timer under the device id.
        run {
            // Captured now so the callback and timer keep this id even if devId changes later.
            val deviceId = devId
            val callback = object : IThingResultCallback<List<FileResponse>> {
                override fun onSuccess(result: List<FileResponse>?) {
                    startFileUpload(fileInfo)
                }

                override fun onError(errorCode: String?, errorMessage: String?) {
                    handleFileTransferError(fileInfo, "$errorCode: $errorMessage")
                }
            }
            registerCallback(transferReadyCallbacks, transferReadyMutex, deviceId, callback)
            // 超时未收到设备响应则按失败处理，收到任意响应时取消
            timeoutJobs[deviceId] = scope.launch {
                delay(TIMEOUT_6S_MS)
                handleBleError(
                    deviceId, "-1", "Timeout waiting for file ready: ${fileInfo.fileId}",
                    transferReadyMutex, transferReadyCallbacks, callback, true
                )
            }
        }
    }

    /**
     * 通过蓝牙透传数据，超时后返回失败
     */
    private suspend fun publishTransparentDataAsync(
        deviceId: String,
        rawData: ByteArray,
        timeoutMs: Long,
        wait: Boolean = true
    ): Result<Unit> = suspendCancellableCoroutine { continuation ->
        val timeoutJob = scope.launch {
            // The timer resumes with a TimeoutException, and the isActive checks in all paths let
            // only the first outcome resume the continuation.
            delay(timeoutMs)
            L.e(LOG_TAG, "publishTransparentData timeout for device $deviceId")
            if (continuation.isActive) {
                continuation.resume(
                    Result.failure(TimeoutException("publishTransparentData timeout for device $deviceId"))
                )
            }
        }

        //注册回调
        val callback = object : IThingResultCallback<Unit> {
            override fun onSuccess(result: Unit?) {
                timeoutJob.cancel()
                L.i(LOG_TAG, "publishTransparentData success for device $deviceId")
                if (continuation.isActive) {
                    continuation.resume(Result.success(Unit))
                }
            }

            override fun onError(code: String?, error: String?) {
                timeoutJob.cancel()
                L.e(LOG_TAG, "publishTransparentData error for device $deviceId: $code, $error")
                if (continuation.isActive) {
                    continuation.resume(Result.failure(Exception("$code: $error")))
                }
            }
        }

        // Cancelling the caller's coroutine also stops the timer.
        continuation.invokeOnCancellation {
            timeoutJob.cancel()
            L.i(LOG_TAG, "publishTransparentData cancelled for device $deviceId")
        }

        // With no BLE manager nothing is published, so the call resolves only by the timer, after
        // timeoutMs.
        getBleManager()?.publishTransparentData(deviceId, rawData, wait, callback)
    }

    /**
     * 取消超时协程
     */
    private fun cancelTimeoutJob(deviceId: String) {
        // Cancelling a finished or missing job does nothing; the entry is removed either way.
        timeoutJobs[deviceId]?.cancel()
        timeoutJobs.remove(deviceId)
        L.i(LOG_TAG, "Cancelled timeout job for device $deviceId")
    }

    // ============================================================================
    // 工具方法
    // ============================================================================

    /**
     * 协程安全地注册回调
     */
    private suspend fun <K, V> registerCallback(
        callbackMap: MutableMap<K, V>,
        mutex: Mutex,
        key: K,
        callback: V
    ) {
        mutex.withLock {
            callbackMap[key] = callback
            L.d(LOG_TAG, "Registered callback for key $key")
        }
    }

    /**
     * 协程安全地移除回调
     */
    private suspend fun <K, V> removeCallback(
        callbackMap: MutableMap<K, V>,
        mutex: Mutex,
        key: K
    ): V? {
        // Returns null when nothing is stored; callers use that null to tell that another path
        // already answered.
        return mutex.withLock {
            callbackMap.remove(key)
        }
    }

    /**
     * Last manager given the response listener; compared by identity, so a new manager instance
     * gets its own registration and the same one is never registered twice.
     */
    private var listenedManager: IThingBleManager? = null

    /**
     * The plugin lookup runs outside the lock; only the compare-and-register step is synchronized
     * on the object.
     */
    private fun getBleManager(): IThingBleManager? {
        val plugin = PluginManager.service(IThingBlePlugin::class.java) ?: return null
        val manager = plugin.thingBleManager ?: return null
        synchronized(this) {
            if (manager !== listenedManager) {
                listenedManager = manager
                manager.registerBleRespListener(this::onBleResponse)
            }
        }
        return manager
    }

    /**
     * Runs on Main. The callback still stored for the device gets the error and is removed once.
     * If none is stored, a non-timeout error goes to the caller's callback, while a timeout
     * reports nothing.
     */
    private fun <T> handleBleError(
        deviceId: String,
        errorCode: String,
        errorMessage: String,
        mutex: Mutex,
        callbacks: MutableMap<String, IThingResultCallback<T>>,
        callback: IThingResultCallback<T>,
        isTimeout: Boolean = false
    ) {
        scope.launch(Dispatchers.Main) {
            L.i(LOG_TAG, "publishDpData result error:$errorCode , $errorMessage, timeout:$isTimeout")
            val removedCallback =
                removeCallback(callbacks, mutex, deviceId)
            if (removedCallback == null) {
                L.w(LOG_TAG, "No callback found for key $deviceId")
            }
            if (removedCallback != null) {
                removedCallback.onError(errorCode, errorMessage)
            } else if (!isTimeout) {
                callback.onError(errorCode, errorMessage)
            }
        }
    }

    /**
     * An empty list calls onFinish at once, without touching the queue.
     */
    private fun sendBLE(files: List<FileInfoModel>) {
        if (files.isEmpty()) {
            L.w(LOG_TAG, "sendBLE: File list is empty for device.")
            transferListener?.onFinish(devId)
            return
        }
        //存入所有文件
        pendingFiles = ArrayDeque(files)
        //开始处理文件
        processNextFile(pendingFiles)
    }

    /**
     * Pops one file and sends its ready request; only handleFileTransferError and uploadCompletion
     * call this again, so files go strictly one at a time.
     */
    private fun processNextFile(fileQueue: ArrayDeque<FileInfoModel>) {
        if (fileQueue.isEmpty()) {
            L.i(LOG_TAG, "sendBLE: All files processed for device")
            // onFinish also follows failures: with two files where the first fails, a Failure
            // event comes, then the second file is processed, then onFinish.
            transferListener?.onFinish(devId)
            return
        }
        val fileInfo = fileQueue.removeFirst()
        L.i(LOG_TAG, "[processNextFile] fileId:${fileInfo.fileId}")
        // 发送ReadyFileInfoReq
        sendFileInfoCommand(fileInfo)
    }

    private fun sendFileInfoCommand(fileInfo: FileInfoModel) {
        // Always PUT with the BLE flag set, one file per command.
        val data = FileTransferCommandEncoder.buildTransferFilesCommand(ReqType.PUT, true, listOf(fileInfo))
        scope.launch {
            // The ready wait is registered before the publish, as the device may answer before its
            // delivery is confirmed. The upload starts after that transfer-ready answer.
            waitForFileReadyResponse(fileInfo)
            publishTransparentDataAsync(devId, data, TIMEOUT_10S_MS).onFailure {
                // On publish failure the timer stops and the ready callback is removed; the file
                // fails only if that callback was still stored, so a ready reply or timeout that
                // came first is not doubled.
                cancelTimeoutJob(devId)
                if (removeCallback(transferReadyCallbacks, transferReadyMutex, devId) != null) {
                    handleFileTransferError(fileInfo, it.message)
                }
            }
        }
    }

    /**
     * Reports a Failure event with error code 1 and the model's own size, then moves to the next
     * file, so one failure does not stop the queue.
     */
    private fun handleFileTransferError(fileInfo: FileInfoModel, error: String?) {
        L.e(LOG_TAG, "[handleFileTransferError] fileId: ${fileInfo.fileId}, error:$error")

        transferListener?.onFileTransfer(
            devId, FileStatusInfo().apply {
                status = Status.Failure
                fileId = fileInfo.fileId
                fileSize = fileInfo.fileSize
                reqType = ReqType.PUT
                fileType = fileInfo.fileType
                this.error = Error(1, error)
            })

        // 处理下一个文件
        processNextFile(pendingFiles)
    }

    /**
     * 蓝牙文件上传
     *
     * @param devId    设备ID
     * @param filePath 文件路径
     * @param callback 文件上传回调，无论成功还是失败，都在此回调中返回
     */
    private fun bleFileUpload(
        devId: String?,
        filePath: String?,
        callback: DataChannelListener
    ) {
        // A missing plugin or manager is reported through the same listener, with -1 or -2, so the
        // caller has a single result path.
        val plugin = PluginManager.service(IThingBlePlugin::class.java)
        if (plugin == null) {
            L.e(LOG_TAG, "[bleFileUpload] iThingBlePlugin is NULL")
            callback.onFail(-1, "iThingBlePlugin is NULL")
            return
        }

        val bleManager = plugin.thingBleManager
        if (bleManager == null) {
            L.e(LOG_TAG, "[bleFileUpload] bleManager is NULL")
            callback.onFail(-2, "bleManager is NULL")
            return
        }

        val args = mapOf(
            "devId" to devId,
            "command" to "start",
            "type" to 1,
            "filePath" to filePath
        )

        bleManager.postDataChannel(args, callback)
        L.d(LOG_TAG, "[bleFileUpload] bleManager.postDataChannel start 0x12")
    }

    /**
     * If no server is up, it tries to start one from the stored config; the payload is still sent
     * with the current udpSessionId, whether or not that start worked.
     */
    private fun sendUdp(
        data: ByteArray,
        sendCallback: SendUdpCallback,
    ) {
        if (isServerInit.not()) {
            initHttpServer(fileServerListener)
        }
        val seq = ThingNetworkApi.sendUdpPayload(udpSessionId, data, sendCallback)
        L.i(LOG_TAG, "sendByUdp: seq:$seq")
    }

    /**
     * Order: set the upload dir, stop any running server, start HTTP with the PSK config and
     * progressCallback, open the UDP session, then bind its socket to the network that reaches
     * remoteIpAddress.
     */
    private fun initHttpServer(fileServerListener: FileServerListener?) {
        val config = apModeConfig ?: run {
            L.e(LOG_TAG, "apModeConfig is null")
            return
        }

        // A null baseDir reports onStart(false) but startup goes on, so a later success also
        // reports onStart(true).
        baseDir?.let {
            // 设置服务端文件上传目录
            ThingNetworkApi.setUploadDir(it.absolutePath)
        } ?: fileServerListener?.onStart(false, "baseDir is null")

        // Stays -1 until startServer returns, so the catch block can tell whether the server had
        // started before the throw.
        var result = -1L
        try {
            if (isServerInit) {
                stopFileServerInternal()
            }
            // 开启HTTP服务
            result = ThingNetworkApi.startServer(
                config.pskKey,
                config.pskId,
                config.httpPort,
                config.httpServerTimeout,
                progressCallback
            )
            // 开启UDP会话
            val fd = config.run {
                ThingNetworkApi.initUdpSession(
                    localUdpPort,
                    udpSecureKey.toByteArray(Charsets.UTF_8),
                    remoteIpAddress,
                    remoteUdpPort,
                    udpPackListener
                ).also {
                    // Saved before the socket lookup, so teardown can destroy the session if a
                    // later step throws.
                    udpSessionId = it
                }.let {
                    ThingNetworkApi.getUdpSock(it)
                }
            }
            L.i(LOG_TAG, "udpSock: $fd")

            // 根据fd绑定网卡
            ThingNetworkBinder.getInstance().init(
                this::findNetwork,
                object : ThingNetworkBinder.NetWorkCallback {
                    // Binding results are only logged; they do not change isServerInit or reach
                    // the listener.
                    override fun networkPassed(sessionId: Int) {
                        L.i(LOG_TAG, "networkPassed: $sessionId")
                    }

                    override fun networkFailure(
                        sessionId: Int,
                        errorCode: Int,
                        errorMsg: String?
                    ) {
                        L.e(LOG_TAG, "networkFailure: $sessionId, $errorCode, $errorMsg")
                    }
                }
            )
            // Resolves the network handle for the remote IP, and the UDP socket is then bound to
            // that network.
            val networkHandle =
                NetworkHandleResolver.resolveNetworkHandle(
                    ThingSmartSdk.getApplication(),
                    config.remoteIpAddress
                )
            ThingNetworkBinder.getInstance().bindNetwork(networkHandle, fd)
            L.i(LOG_TAG, "init http server result : $result, udp sessionId : $udpSessionId")
        } catch (e: Throwable) {
            L.e(LOG_TAG, "init http server failed result : ${e.message}")
            // Set from result so that stopFileServerInternal stops the HTTP server only if it had
            // started.
            isServerInit = result >= 0
            stopFileServerInternal()
            fileServerListener?.onStart(false, "init http server failed: ${e.message}")
            return
        }
        // Only the listener of a successful start is kept; a negative result reports failure and
        // leaves isServerInit false.
        if (result >= 0) {
            isServerInit = true
            L.i(LOG_TAG, "init http server success")
            fileServerListener?.onStart(true, null)
            this.fileServerListener = fileServerListener
        } else {
            L.e(LOG_TAG, "init http server failed: $result")
            fileServerListener?.onStart(false, "init http server failed: $result")
        }
    }

    /**
     * Stores the data channel's speed for the next progress report.
     */
    internal fun updateSpeed(speed: Int) {
        currentSpeed = speed
    }

    /**
     * Upload failures take the same path as ready failures, including moving to the next file.
     */
    internal fun reportFailure(fileInfo: FileInfoModel, error: String?) {
        handleFileTransferError(fileInfo, error)
    }

    /**
     * Moves to the next file after an upload; no per-file success event is sent here.
     */
    internal fun uploadCompletion() {
        processNextFile(pendingFiles)
    }

    private fun startFileUpload(fileInfo: FileInfoModel) {
        // The path uses fileId, not fileName: baseDir /data/x and fileId "a1" give /data/x/a1.
        // With no baseDir the empty string fails the file.
        val filePath = baseDir?.let { File(it, fileInfo.fileId).absolutePath }.orEmpty()
        L.d(LOG_TAG, "startFileUpload: $filePath")
        if (filePath.isBlank()) {
            handleFileTransferError(fileInfo, "File path is null")
            return
        }
        //发送文件信息 回调中处理下一个文件
        currentSpeed = 0
        bleFileUpload(devId, filePath, FileUploadListener(fileInfo, filePath))
    }

}
