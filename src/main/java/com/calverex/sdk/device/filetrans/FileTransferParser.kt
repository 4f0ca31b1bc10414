/*
 * Decodes framed binary messages from a device into typed results. parse reads a seven-byte
 * header: a command byte, two more bytes and a big-endian four-byte payload length. It cuts out
 * the payload and passes it to the decoder chosen by the command value. The decoders walk a
 * ByteBuffer in big-endian order and read text fields with the readString extension. Any exception
 * inside parse, including underflow raised by a decoder, becomes a ParseData with cmd -1 and a
 * message string, so callers must check cmd before casting data.
 */
package com.calverex.sdk.device.filetrans

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.sdk.device.filetrans.APInfo
import com.calverex.smart.sdk.device.filetrans.CmdChannel
import com.calverex.smart.sdk.device.filetrans.DeviceCapabilities
import com.calverex.smart.sdk.device.filetrans.FileChannel
import com.calverex.smart.sdk.device.filetrans.FileInfoModel
import com.calverex.smart.sdk.device.filetrans.FileResponse
import java.nio.BufferUnderflowException
import java.nio.ByteBuffer
import java.nio.charset.Charset

/**
 * 数据解析器/接收方组件
 */
object FileTransferParser {
    const val LOG_TAG = "FileTransferParser"
    @JvmField
    val UTF8: Charset = Charset.forName("UTF-8")
    const val FILE_RESPONSE_SIZE = 65
    
    /**
     * data holds the decoder's result, but it is a String when cmd is -1 or the command is
     * unknown, so its runtime type depends on cmd.
     */
    data class ParseData(val cmd: Byte, val data: Any)

    fun parse(data: ByteArray): ParseData {
        return try {
            // 解析协议头和命令类型
            if (data.size < 7) {
                L.e(LOG_TAG, "Invalid data length: ${data.size}")
                return ParseData(-1, "Invalid data length")
            }
            // The minimum size of seven is the header alone: three single bytes plus the four-byte
            // length.
            var position = 0
            val cmd = data[position++].toInt() and 0xFF // 命令
            val affair = data[position++]
            val check = data[position++]

            // 解析数据长度
            val length = ByteBuffer.wrap(data, position, 4).int
            // The length is big-endian, so the bytes 00 00 01 00 give 256. A length past the end
            // of data, or a negative one, makes copyOfRange throw, and the catch below reports
            // this as cmd -1. Bytes after the payload are ignored.
            position += 4

            // 提取有效载荷
            val payload = data.copyOfRange(position, position + length)
            // 根据命令类型解析不同的数据结构
            return when (cmd) {
                2 -> {
                    ParseData(cmd.toByte(), parseFileInfoList(payload))
                }

                16 -> {
                    ParseData(cmd.toByte(), parseCapabilities(payload))
                }

                17 -> {
                    ParseData(cmd.toByte(), parseApInfo(payload))
                }

                // Commands 18 to 21 share one payload layout, a run of fixed-size response
                // records.
                18,
                19,
                20,
                21 -> {
                    ParseData(cmd.toByte(), parseFileResponses(payload))
                }

                else -> {
                    L.w(LOG_TAG, "Unknown command: $cmd")
                    ParseData(cmd.toByte(), "Unknown command")
                }
            }
        } catch (e: Exception) {
            // parse never lets the exception escape, but the command byte is not kept in the
            // result, so the caller cannot tell which message failed.
            L.e(LOG_TAG, "Error parsing data", e)
            ParseData(-1, "Error parsing data: ${e.message}")
        }
    }

    fun parseFileInfoList(byteArray: ByteArray): List<FileInfoModel> {
        val buffer = ByteBuffer.wrap(byteArray)
        val fileInfoList = mutableListOf<FileInfoModel>()

        // Each record has at least 86 fixed bytes: the 64-byte file id, two bytes, two shorts and
        // four ints, including the extend length. The name and extend come on top of that. A
        // trailing fragment shorter than 86 bytes is dropped silently.
        while (buffer.remaining() >= Int.SIZE_BYTES * 4 + Byte.SIZE_BYTES * 2 + Short.SIZE_BYTES * 2 + 64) {
            val fileId = buffer.readString(64)
            val fileType = buffer.get()
            val modifyTime = buffer.int.toLong()
            val fileSize = buffer.int
            val duration = buffer.int
            val canDelete = buffer.get()
            val timeZone = buffer.short.toInt()
            val fileNameLength = buffer.short.toInt()
            // fileNameLength comes from a signed short, so a high bit set gives a negative length.
            // readString then fails to allocate its array, and parse reports this as an error.
            val fileName = buffer.readString(fileNameLength)
            val extendLength = buffer.int
            // This check rejects an extend length larger than the remaining bytes before any
            // allocation is made.
            if (extendLength > buffer.remaining()) throw BufferUnderflowException()
            val extend = ByteArray(extendLength)
            buffer.get(extend)
            fileInfoList.add(
                FileInfoModel(fileId, fileType, modifyTime, fileSize, duration, canDelete, timeZone, fileName, extend)
            )
        }
        return fileInfoList
    }

    fun parseCapabilities(data: ByteArray): DeviceCapabilities {
        // The first byte is a bit mask of file channels and the second a bit mask of command
        // channels. For example, 0x05 in the first byte sets bits 0 and 2, which gives HttpsPsk
        // and Http.
        if (data.size != 2) throw IllegalArgumentException("Invalid data length")

        val fileChannel = data[0].toInt() and 0xFF
        val fileChannelList = mutableListOf<FileChannel>().apply {
            if (fileChannel and 0x01 != 0) add(FileChannel.HttpsPsk)
            if (fileChannel shr 1 and 0x01 != 0) add(FileChannel.Ble)
            if (fileChannel shr 2 and 0x01 != 0) add(FileChannel.Http)
        }

        val cmdChannel = data[1].toInt() and 0xFF
        val cmdChannelList = mutableListOf<CmdChannel>().apply {
            if (cmdChannel and 0x01 != 0) add(CmdChannel.BLE)
            if (cmdChannel shr 1 and 0x01 != 0) add(CmdChannel.LAN)
            if (cmdChannel shr 2 and 0x01 != 0) add(CmdChannel.AP)
        }

        return DeviceCapabilities(cmdChannelList, fileChannelList)
    }

    fun parseApInfo(byteArray: ByteArray): APInfo {
        val buffer = ByteBuffer.wrap(byteArray)
        // A status byte of 0 means success. The PSK length and text are present only when the
        // encryption byte is non-zero, so for an open network the payload ends after that byte.
        val connectResult = buffer.get() == 0.toByte()
        val apSSIDLength = buffer.int
        val apSSID = buffer.readString(apSSIDLength)
        val encryptedMethod = buffer.get()
        val apPSKLength = if (encryptedMethod != 0.toByte()) buffer.int else 0
        val apPSK = if (encryptedMethod != 0.toByte() && apPSKLength > 0) buffer.readString(apPSKLength) else ""
        return APInfo(connectResult, apSSID, encryptedMethod, apPSK)
    }

    fun parseFileResponses(byteArray: ByteArray): List<FileResponse> {
        val buffer = ByteBuffer.wrap(byteArray)
        val responses = mutableListOf<FileResponse>()
        // Each record is a byte, a 64-byte string and a byte. A tail shorter than 65 bytes is
        // skipped, so both 130 and 140 bytes yield two responses.
        while (buffer.remaining() >= FILE_RESPONSE_SIZE) {
            responses.add(
                FileResponse(
                    buffer.get(), 
                    buffer.readString(64), 
                    buffer.get()
                )
            )
        }
        return responses
    }

    // 辅助方法：读取定长字符串，去掉首尾的空白及控制字符（含补位的0字节）
    fun ByteBuffer.readString(length: Int): String {
        // This check raises underflow before the array is allocated, so an oversized length costs
        // no memory.
        if (length > remaining()) throw BufferUnderflowException()
        val bytes = ByteArray(length)
        get(bytes)
        return String(bytes, UTF8).trim { it <= ' ' }
    }
}
