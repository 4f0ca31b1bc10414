/*
 * Encodes the app's file-transfer requests to a device as byte frames. Each build method picks a
 * command number and a channel. When a file list is needed, records lays it out, and frame adds
 * the header in front of the payload. write runs each layout against a DataOutputStream, so all
 * multi-byte fields are big-endian.
 */
package com.calverex.sdk.device

import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import com.calverex.smart.sdk.device.filetrans.FileRequest
import com.calverex.smart.sdk.device.filetrans.ReqType
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream

/**
 * Builds the file-transfer commands in the frame FileTransferParser reads back:
 * [command][channel: 1 BLE, 3 AP][checksum of the payload][length:4][payload]. The device answers
 * with the same command number. A file is sent as the record the parser reads:
 * [fileId:64][fileType][modifyTime:4][fileSize:4][duration:4][canDelete][timeZone:2]
 * [name length:2][name][extend length:4][extend].
 */
object FileTransferCommandEncoder {
    const val CMD_FILE_LIST = 2
    const val CMD_ABILITIES = 16
    const val CMD_OPEN_AP = 17
    const val CMD_TRANSFER_GET = 18
    const val CMD_TRANSFER_PUT = 19
    const val CMD_DELETE = 20
    const val CMD_STOP = 21
    const val CMD_CLOSE_AP = 22
    const val FILE_ID_SIZE = 64

    fun buildQueryAbilitiesCommand(): ByteArray = frame(CMD_ABILITIES, true, ByteArray(0))

    fun buildOpenApCommand(): ByteArray = frame(CMD_OPEN_AP, true, ByteArray(0))

    fun buildCloseApCommand(isBle: Boolean): ByteArray = frame(CMD_CLOSE_AP, isBle, ByteArray(0))

    /**
     * The file-list query always goes over BLE. Its payload is one type byte followed by the start
     * and end times as 4-byte ints, 9 bytes in all.
     */
    fun buildFileListCommand(request: FileRequest): ByteArray = frame(CMD_FILE_LIST, true, write {
        writeByte(request.fileType.toInt())
        writeInt(request.startTime)
        writeInt(request.endTime)
    })

    fun buildTransferFilesCommand(reqType: ReqType, isBle: Boolean, files: List<FileInfoModel>): ByteArray =
        frame(if (reqType == ReqType.GET) CMD_TRANSFER_GET else CMD_TRANSFER_PUT, isBle, records(files))

    fun buildDeleteFilesCommand(isBle: Boolean, files: List<FileInfoModel>): ByteArray =
        frame(CMD_DELETE, isBle, records(files))

    fun buildStopTransferCommand(isBle: Boolean, files: List<FileInfoModel>): ByteArray =
        frame(CMD_STOP, isBle, records(files))

    fun records(files: List<FileInfoModel>): ByteArray = write {
        files.forEach {
            // copyOf pads the UTF-8 id with zero bytes up to 64, or cuts it at 64, so every record
            // starts with an id of fixed size.
            write(it.fileId.toByteArray(Charsets.UTF_8).copyOf(FILE_ID_SIZE))
            writeByte(it.fileType.toInt())
            writeInt(it.modifyTime.toInt())
            writeInt(it.fileSize)
            writeInt(it.duration)
            writeByte(it.canDelete.toInt())
            // writeShort keeps only the low 16 bits of the value.
            writeShort(it.timeZone)
            val name = it.fileName.toByteArray(Charsets.UTF_8)
            writeShort(name.size)
            write(name)
            writeInt(it.extend.size)
            write(it.extend)
        }
    }

    fun frame(cmd: Int, isBle: Boolean, payload: ByteArray): ByteArray = write {
        writeByte(cmd)
        writeByte(if (isBle) 1 else 3)
        // writeByte keeps only the low 8 bits, so the checksum is the unsigned byte sum modulo
        // 256. For example, payload bytes 0xFF and 0x02 sum to 257, and 0x01 is sent.
        writeByte(payload.fold(0) { sum, b -> sum + (b.toInt() and 0xFF) })
        writeInt(payload.size)
        write(payload)
    }

    private fun write(block: DataOutputStream.() -> Unit): ByteArray {
        val bytes = ByteArrayOutputStream()
        DataOutputStream(bytes).use(block)
        return bytes.toByteArray()
    }
}
