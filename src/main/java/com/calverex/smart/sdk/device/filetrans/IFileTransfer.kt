/*
 * Declares the app-side operations for moving files to and from a device. No method returns a
 * value, so every result or failure comes back through the callback or listener passed in.
 * Capabilities, file lists and AP details come through IThingResultCallback, the file server's
 * start and stop through FileServerListener, and each file's steps through FileTransferListener.
 * Methods that take a CmdChannel let the caller pick the command path per call.
 */
package com.calverex.smart.sdk.device.filetrans

import com.calverex.smart.home.sdk.callback.IThingResultCallback
import java.io.File

/**
 * Moves files between the app and a device: commands over BLE or the device's AP (UDP), file data
 * over BLE or the app's file server.
 */
interface IFileTransfer {
    fun queryDeviceAbilities(devId: String, resultCallback: IThingResultCallback<DeviceCapabilities>)

    fun getDeviceFilesList(devId: String, fileRequest: FileRequest, resultCallback: IThingResultCallback<List<FileInfoModel>>)

    fun openDeviceAP(devId: String, resultCallback: IThingResultCallback<APInfo>)

    fun closeDeviceAp(devId: String, cmdChannel: CmdChannel, resultCallback: IThingResultCallback<APInfo>)

    fun startFileServer(apConfig: ApModeConfig, resultCallback: FileServerListener)

    fun stopFileServer()

    fun sendDeviceFiles(
        devId: String,
        reqType: ReqType,
        baseDir: File,
        files: List<FileInfoModel>,
        cmdChannel: CmdChannel,
        fileTransferListener: FileTransferListener
    )

    /**
     * Its result is one list of FileResponse for the whole batch given.
     */
    fun deleteDeviceFile(
        devId: String,
        cmdChannel: CmdChannel,
        deleteInfoList: List<FileInfoModel>,
        resultCallback: IThingResultCallback<List<FileResponse>>
    )

    fun stopTransportFiles(
        devId: String,
        cmdChannel: CmdChannel,
        deleteInfoList: List<FileInfoModel>,
        resultCallback: IThingResultCallback<List<FileResponse>>
    )
}
