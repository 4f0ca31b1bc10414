package com.calverex.sdk.ble.core.blemesh.datafactory

import com.calverex.sdk.ble.core.blemesh.BleMeshLogger
import com.calverex.sdk.ble.core.blemesh.BleMeshManager
import com.calverex.sdk.bluetooth.BleMeshProxyConfigMessage
import com.calverex.sdk.bluetooth.ByteAssembler
import com.calverex.sdk.bluetooth.ByteUtils
import com.calverex.sdk.bluetooth.CrcUtils
import com.calverex.sdk.bluetooth.BleMeshDeviceUtils
import com.calverex.sdk.bluetooth.MeshSeqManager
import com.calverex.sdk.bluetooth.MeshTransferResponse
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.blemesh.ble.BleMeshResponse
import com.calverex.smart.android.common.utils.AESCCMUtil
import com.calverex.smart.android.common.utils.AESECBUtil
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.interior.device.IThingDevListCacheManager
import com.calverex.smart.sdk.bean.BleMeshBean
import com.calverex.smart.sdk.bean.DeviceBean
import java.nio.ByteBuffer

/**
 * description: Base layer for assembling and parsing BLE mesh proxy data.
 */
open class BleMeshBaseDataLayer(val bleMeshBean: BleMeshBean?) {
    val logTag = "BleMeshBaseDataLayer"
    /**
     * Created on first use and shared by every method of this instance; each append chain must end
     * with toBytesAndReset before another one starts, or bytes from two packets would mix.
     */
    val byteAssembler: ByteAssembler by lazy { ByteAssembler() }
    /**
     * Resolved from PluginManager on first access and then reused; findDeviceBean treats a null
     * manager as no match.
     */
    val thingDevListCacheManager: IThingDevListCacheManager? by lazy {
        PluginManager.service(IThingDevicePlugin::class.java).devListCacheManager
    }

    val meshId: String?
        get() = bleMeshBean?.meshId

    /**
     * Looked up in MeshSeqManager on every read, keyed by the current meshId, rather than cached
     * here.
     */
    val localAddress: Int
        get() = MeshSeqManager.getInstance().getLocalAddress(meshId)

    val meshSequence: Int
        get() = MeshSeqManager.getInstance().getSequence(meshId)

    /**
     * Masks off sign extension, so a byte 0xF0 read as -16 becomes 240.
     */
    fun Byte.toUnsignedInt() = toInt() and 0xff

    /**
     * Same for shorts: a short holding -32767 becomes 0x8001 (32769).
     */
    fun Short.toUnsignedInt() = toInt() and 0xffff

    /**
     * Always returns exactly 16 bytes: shorter input is zero-filled on the right (10 bytes gain 6
     * zeros), longer input is cut to its first 16 bytes, and the input array is left unchanged.
     */
    fun pad16(input: ByteArray): ByteArray {
        return if (input.size < 16) {
            input.copyOf(16)
        } else {
            input.copyOfRange(0, 16)
        }
    }

    /**
     * Copies at most 8 bytes; shorter input comes back whole, which later makes xorBytes return
     * null because the lengths differ.
     */
    fun takeFirst8Bytes(data: ByteArray): ByteArray {
        val length = minOf(8, data.size)
        return data.copyOfRange(0, length)
    }

    /**
     * Reads a big-endian frame: a 2-byte command that must be 0x10, a 1-byte opcode, a 2-byte body
     * length, then the body. For 00 10 05 00 02 AA BB the result carries opcode 5 and body AA BB,
     * and any bytes after the body are ignored. Returns null for input under 6 bytes, any other
     * command, a body longer than what remains, or any exception.
     */
    open fun parseMeshResponse(byteArray: ByteArray?): BleMeshResponse? {
        // The elvis operator binds tighter than the comparison, so a null array counts as size 0
        // and is rejected.
        if (byteArray?.size ?: 0 < 6) return null
        try {
            val buffer = ByteBuffer.wrap(byteArray)

            val cmd = buffer.short.toUnsignedInt()
            if (cmd != 0x10) {
                L.e(logTag, "subCmdFor801C error")
                return null
            }
            val opCode = buffer.get()
            val bodySize = buffer.short.toUnsignedInt()
            // A declared length larger than the bytes left falls through to the final return null
            // instead of throwing.
            if (buffer.hasRemaining() && buffer.remaining() >= bodySize) {
                val data = ByteArray(bodySize)
                buffer.get(data)
                return BleMeshResponse(0, opCode.toUnsignedInt(), data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            L.e(logTag, "receiver data exception! message:" + e.message)
        }
        return null
    }

    /**
     * Assembles a proxy config packet: sub command (2 bytes), sub opcode (1 byte),
     * data length (2 bytes) and the config data itself.
     */
    fun assembleProxyConfig(
        proxyCfgData: ByteArray?,
        bleMeshProxyConfigMessage: BleMeshProxyConfigMessage?
    ): ByteArray? {
        if (proxyCfgData == null) {
            return null
        }
        if (bleMeshProxyConfigMessage == null) {
            return null
        }
        val command: ByteArray = ByteUtils.int2TwoBytes(bleMeshProxyConfigMessage.subCmdFor801B)

        val subOp = bleMeshProxyConfigMessage.subOpcode.toByte() // subOpcode

        // The length field counts only proxyCfgData, e.g. 12 for 12 config bytes, and not the
        // command and opcode bytes before it.
        val bandwidth =
            ByteUtils.shortToBytes(proxyCfgData.size)

        // Clears anything an unfinished chain left in the shared assembler before this packet is
        // built.
        byteAssembler.reset()
        return byteAssembler
            .append(command)
            .append(subOp) // subOp
            .append(bandwidth) // data length
            .append(proxyCfgData)
            .toBytesAndReset()
    }

    /**
     * Builds a mesh network PDU for the destination node and wraps it as proxy send data.
     * The access payload is encrypted with [encKey] using AES-CCM with a 4-byte MIC.
     */
    fun assembleMeshTransferData(
        srcNodeId: Int?,
        dstNodeId: String?,
        encType: Int,
        encKey: ByteArray?,
        subCmd: Int,
        data: ByteArray?
    ): ByteArray? {
        if (!checkBeaconMeshBean()) {
            L.e(logTag, "assembleMeshTransferData error, checkBeaconMeshBean false")
            return null
        }
        if (encKey == null || srcNodeId == null || dstNodeId == null) {
            return null
        }
        val s0ByteArray = meshSequence
        val nidByte = BleMeshManager.nid
        // This byte is written in the clear after nid and 0x03; parseSendResponse reads it back
        // into its src variable and picks the decryption key from its low four bits.
        val dstByte = encType.toByte() // encryption type
        // Data from above
        val upData = data?.size ?: 0
        // pads the access payload so the whole packet is 4-byte aligned
        val padding = ByteArray((4 - (upData + 21) % 4) % 4)
        // AccessPayload
        val accessPayloadData = byteAssembler
            .append(ByteUtils.shortToBytes(subCmd)) // opcode
            .append(ByteUtils.shortToBytes(upData)) // upData len
            .append(data) // upData
            .append(padding)
            .toBytesAndReset()

        // The padding above makes upData + 21 a multiple of 4: 5 data bytes give (4 - 26 % 4) % 4
        // = 2, and the outer % 4 turns an already aligned length into 0 instead of 4. The access
        // payload layout of 2-byte opcode, 2-byte length, data and padding is what
        // parseSendResponse unpacks after decrypting, and it ignores the padding.
        val akfByte = 0x30
        val nonceData = byteAssembler
            .append(0x00.toByte()) // 0
            .append(ByteUtils.intToBytes(s0ByteArray)) // seq
            .append(ByteUtils.addressToBytes(srcNodeId)) // src
            .append(ByteUtils.hexStringToBytes(dstNodeId)) // dst
            .toBytesAndReset()

        // 32 bits gives a 4-byte MIC, which matches the int that parseSendResponse reads back as
        // micTmp and the 32 it passes to decrypt.
        val ccmAuthSize = 32 // MIC size in bits
        // Any exception from encryption or assembly is logged and turns into a null result.
        try {
            val ccmResultData = AESCCMUtil.encrypt(
                accessPayloadData,
                encKey,
                nonceData,
                null,
                ccmAuthSize
            )

            // content used to calculate the check byte
            val headStartIndex = byteAssembler.append(ByteUtils.intToBytes(s0ByteArray))
                .append(ByteUtils.addressToBytes(srcNodeId))
                .append(ByteUtils.hexStringToBytes(dstNodeId))
                .append(akfByte.toByte())
                .append(nidByte) // nid
                .append(0x03.toByte())
                .append(dstByte)
                .append(ccmResultData.ciphertext)
                .append(ccmResultData.mic)
                .toBytesAndReset()

            val crc8 = CrcUtils.calcCrc8(headStartIndex)

            // Assemble Network Pdu
            val bearerData = assembleMeshHeaderData(
                s0ByteArray,
                srcNodeId,
                dstNodeId,
                ccmResultData.ciphertext,
                ccmResultData.mic
            )
            val networkPdu = byteAssembler
                .append(bearerData)
                .append(akfByte.toByte())
                .append(nidByte)
                .append(0x03.toByte())
                .append(dstByte)
                .append(ccmResultData.ciphertext)
                .append(ccmResultData.mic)
                .toBytesAndReset()

            // Append the check byte
            val meshPduData = byteAssembler
                .append(networkPdu)
                .append(crc8.toByte())
                .toBytesAndReset()

            //==== Finally, assemble Proxy Data
            val readyToSendData = byteAssembler
                .append(0x02.toByte())
                .append(0x01.toByte())
                .append(0x06.toByte())
                .append((meshPduData.size + 0x01).toByte())
                .append(0x05.toByte())
                .append(meshPduData)
                .toBytesAndReset()

            // The result goes through the generic proxy send frame, which repeats the bean check.
            return assembleProxySendData(readyToSendData)
        } catch (e: Exception) {
            L.e(logTag, "[assembleMeshTransferData] exception message" + e.message)
            e.printStackTrace()
            return null
        }
    }

    /**
     * Obfuscates the seq/src/dst header: the encrypted payload and MIC are padded to 16 bytes,
     * encrypted with AES-ECB using the app key, and the first 8 bytes are XORed with the header.
     */
    fun assembleMeshHeaderData(
        seq: Int,
        srcNodeId: Int?,
        dstNodeId: String?,
        encData: ByteArray?,
        ccmMic: ByteArray?
    ): ByteArray? {
        // The keystream depends only on the ciphertext and MIC, so a receiver holding the same app
        // key can regenerate it from the received payload, as parseSendResponse does.
        if (!checkBeaconMeshBean()) {
            return null
        }
        val appKeyData = bleMeshBean?.appKey ?: return null

        if (srcNodeId == null || dstNodeId == null) {
            return null
        }
        // The app key is stored as a hex string and decoded here.
        val appKeyBytes = ByteUtils.hexStringToBytes(appKeyData)

        val privacyRandomData = byteAssembler
            .append(ByteUtils.intToBytes(seq)) // seq
            .append(ByteUtils.addressToBytes(srcNodeId)) // src
            .append(ByteUtils.hexStringToBytes(dstNodeId)) // dst
            .toBytesAndReset()

        val packData: ByteArray =
            byteAssembler
                .append(encData)
                .append(ccmMic)
                .toBytesAndReset()
        // Ciphertext plus MIC shorter than 16 bytes is zero-filled and longer input is truncated,
        // so one ECB block is encrypted.
        val pecb = pad16(packData)

        return try {
            val encryptedDataByteArray = AESECBUtil.encrypt(pecb, appKeyBytes)
            val pas = takeFirst8Bytes(encryptedDataByteArray)
            // Returns null unless the header has the same length as the keystream slice; because
            // XOR is its own inverse, the same operation restores the header on receive.
            xorBytes(pas, privacyRandomData)
        } catch (e: Exception) {
            L.e(logTag, "[assembleMeshTransferData] [handleHeader] exception, message:" + e.message)
            e.printStackTrace()
            null
        }
    }

    /**
     * Byte-wise XOR of two equal-length arrays, e.g. 0x0F xor 0xFF gives 0xF0; null when either
     * side is null or the lengths differ.
     */
    fun xorBytes(array1: ByteArray?, array2: ByteArray?): ByteArray? {
        if (array1 == null || array2 == null || array1.size != array2.size) return null
        val result = ByteArray(array1.size)
        for (i in array1.indices) {
            result[i] = (array1[i].toInt() xor array2[i].toInt()).toByte()
        }
        return result
    }

    //check Is the main mesh object complete?
    fun checkBeaconMeshBean(): Boolean {
        // Only presence is checked: meshId, appKey and networkKey must be non-null and non-empty,
        // and their hex format is not validated here.
        if (bleMeshBean == null) {
            return false
        }
        if (bleMeshBean.meshId.isNullOrEmpty()) {
            return false
        }
        if (bleMeshBean.appKey.isNullOrEmpty()) {
            return false
        }
        if (bleMeshBean.networkKey.isNullOrEmpty()) {
            return false
        }
        return true
    }

    /**
     * Wraps the data into a proxy send packet with a fixed header followed by
     * the data length (2 bytes) and the data.
     */
    fun assembleProxySendData(data: ByteArray?): ByteArray? {
        if (!checkBeaconMeshBean()) {
            L.e(logTag, "assembleProxySendData error, checkBeaconMeshBean false")
            return null
        }
        if (data == null) {
            L.e(logTag, "assembleProxySendData data is null")
            return null
        }
        val headerData = ByteUtils.shortToBytes(16)
        val opcode = 0x00.toByte()
        val blockSizeByteData = ByteUtils.shortToBytes(data.size)

        // logDebug has an empty body, so this message string is never built.
        BleMeshLogger.logDebug(logTag) {
            "[assembleProxySendData] originData size :" + data.size
        }

        byteAssembler.reset()
        return byteAssembler
            .append(headerData)
            .append(opcode)
            .append(byteArrayOf(0.toByte(), 0.toByte()))
            .append(byteArrayOf(0.toByte(), 0.toByte()))
            .append(byteArrayOf(0.toByte(), 0.toByte()))
            .append(0x01.toByte())
            .append(blockSizeByteData) // block size
            .append(data)
            .toBytesAndReset()
    }

    /**
     * Accepts a destination equal to this mesh's local address from MeshSeqManager or the fixed
     * 0x8001; null and every other value are rejected.
     */
    fun isValidReceiveAddress(receiveAddress: Int?): Boolean {
        val localAddress = localAddress
        if (receiveAddress != null && receiveAddress == localAddress) return true
        if (receiveAddress != null && receiveAddress == 0x8001) return true
        return false
    }

    fun parseSendResponse(bleMeshResponse: BleMeshResponse?): MeshTransferResponse? {
        if (bleMeshResponse == null) return null
        val appKey = bleMeshBean?.appKey ?: return null
        val response = bleMeshResponse.data
        BleMeshLogger.logInfo(logTag) { "[parseSendResponse]" }
        if (response == null || response.size < 21) {
            L.e(logTag, "[parseSendResponse] totalData error, size:${response?.size}")
            return null
        }

        try {
            val dataBuffer = ByteBuffer.wrap(response)

            // skip the 5-byte proxy header
            dataBuffer.get()
            dataBuffer.get()
            dataBuffer.get()
            dataBuffer.get()
            dataBuffer.get()
            // obfuscated seq/src/dst header
            val trueMessageData = ByteArray(8)
            // These are the header bytes that assembleMeshHeaderData XORed with the ECB keystream.
            dataBuffer.get(trueMessageData)

            // These four bytes sit in the positions of the akf byte, nid, 0x03 and encryption type
            // byte written on send, and all four go into the CRC input below.
            val ttNByte = dataBuffer.get().toUnsignedInt()
            val nidByte = dataBuffer.get()
            if (nidByte != BleMeshManager.nid) {
                L.e(logTag, "[parseSendResponse] nid error, receive nid:" + nidByte + ", local nid:" + BleMeshManager.nid)
                return null
            }
            val ctlAndTtl = dataBuffer.get()
            val src = dataBuffer.get()
            // encrypted payload followed by the 4-byte MIC
            val lastData = ByteArray(response.size - 18)
            // lastData runs from offset 17 to the byte before the CRC: a 30-byte response gives 12
            // bytes, of which the first 8 are ciphertext and the last 4 are the MIC.
            dataBuffer.get(lastData)
            val secretMessageData = ByteArray(response.size - 22)
            // Splits lastData into the ciphertext and a big-endian int MIC taken from its last 4
            // bytes.
            val micTmp = ByteBuffer.wrap(lastData).let {
                it.get(secretMessageData)
                it.int
            }
            // The CRC is the final byte of the response, read after lastData.
            val crc = dataBuffer.get().toUnsignedInt()
            // de-obfuscate the header
            val encryptedDataByteArray =
                AESECBUtil.encrypt(
                    pad16(lastData),
                    ByteUtils.hexStringToBytes(appKey)
                )
            // Regenerates the sender's keystream from the received ciphertext and MIC padded to 16
            // bytes, so the XOR restores the header only when both sides use the same app key.
            val pecb = takeFirst8Bytes(encryptedDataByteArray)

            val originalData = xorBytes(trueMessageData, pecb)
            if (originalData == null || originalData.size < 8) {
                return null
            }

            val originalDataBuffer = ByteBuffer.wrap(originalData)

            // Same order as on send: 4-byte sequence, 2-byte source, 2-byte destination.
            val readS0 = originalDataBuffer.int

            val readSrc = originalDataBuffer.short.toUnsignedInt()
            val readDst = originalDataBuffer.short.toUnsignedInt()
            // Replay guard per mesh id and hex source address: with 100 stored, sequence 100 is
            // dropped while 101 is accepted and stored.
            val seqAckCacheKey = ByteUtils.bytesToHexString(ByteUtils.shortToBytes(readSrc))
            val seqAckCache =
                MeshSeqManager.getInstance().getSeqAck(meshId, seqAckCacheKey)
            if (seqAckCache >= readS0) {
                L.e(logTag, "seq error!, seqAckCache:$seqAckCache, receive seq:$readS0")
                return null
            }
            MeshSeqManager.getInstance().saveSeqAck(readS0, meshId, seqAckCacheKey)

            // The CRC input has the same layout as the sender's check content: clear header, the
            // four single bytes, then lastData.
            val packByteArray = byteAssembler
                .append(ByteUtils.intToBytes(readS0))
                .append(ByteUtils.shortToBytes(readSrc))
                .append(ByteUtils.shortToBytes(readDst))
                .append(ttNByte.toByte())
                .append(nidByte)
                .append(ctlAndTtl)
                .append(src)
                .append(lastData)
                .toBytesAndReset()
            val crc7 = CrcUtils.calcCrc8(packByteArray)

            if (crc7 != crc) {
                L.e(logTag, "[parseSendResponse] crc error")
                return null
            }

            if (!isValidReceiveAddress(readDst)) {
                return null
            }

            // The low nibble chooses the CCM key: 0x01 and any unlisted value use the hex-decoded
            // network key, and 0x02 uses the source device's secKey as raw string bytes, or a
            // single zero byte when no device matches. For example, a byte 0x12 selects the 0x02
            // branch.
            val encType =
                when (src.toInt() and 0x0F) {
                    0x01 -> {
                        ByteUtils.hexStringToBytes(bleMeshBean.networkKey)
                    }
                    0x02 -> {
                        // The node id is the hex form of the source address bytes, which is what
                        // findDeviceBean compares against.
                        val deviceSrcAddress = ByteUtils.bytesToHexString(ByteUtils.addressToBytes(readSrc))
                        val findDeviceByUinId =
                            findDeviceBean(bleMeshBean.meshId, deviceSrcAddress)
                        (findDeviceByUinId?.secKey?.toByteArray() ?: byteArrayOf(0))
                    }
                    else -> {
                        ByteUtils.hexStringToBytes(bleMeshBean.networkKey)
                    }
                }
            // Rebuilds the sender's nonce from the restored sequence, source and destination, and
            // turns the MIC int back into bytes.
            val ccmBodyData = AESCCMUtil.ResultBean(
                secretMessageData, ByteUtils.intToBytes(micTmp), byteAssembler
                    .append(0x00.toByte()) // 0
                    .append(ByteUtils.intToBytes(readS0)) // seq
                    .append(ByteUtils.addressToBytes(readSrc)) // src
                    .append(ByteUtils.addressToBytes(readDst))
                    .toBytesAndReset()
            )

            // Any exception thrown while decrypting lands in the catch below and yields null.
            val messageWait = AESCCMUtil.decrypt(
                ccmBodyData,
                encType,
                null,
                32
            )

            // The plaintext holds a 2-byte command, a 2-byte length and the data; sender padding
            // after the data is ignored, and a length larger than what remains returns null.
            val waitDealWithBuffer = ByteBuffer.wrap(messageWait)
            val upCmd = waitDealWithBuffer.short.toUnsignedInt()
            val upDataLen = waitDealWithBuffer.short.toUnsignedInt()
            if (waitDealWithBuffer.remaining() < upDataLen) {
                return null
            }
            val upData = ByteArray(upDataLen)
            waitDealWithBuffer.get(upData)
            // The original BleMeshResponse is returned alongside the decoded fields.
            return MeshTransferResponse(
                upCmd,
                readSrc,
                readDst,
                upData,
                bleMeshResponse
            )
        } catch (e: Exception) {
            e.printStackTrace()
            L.e(logTag, "[parseSendResponse] exception: ${e.message}")
        }
        return null
    }

    /**
     * Scans the cached device list linearly and returns the first entry whose mesh id and node id
     * both equal the arguments, skipping null entries. With Kotlin ==, two nulls count as equal.
     * Returns null when the cache manager or list is missing or empty, or when nothing matches.
     */
    fun findDeviceBean(meshId: String?, nodeId: String?): DeviceBean? {
        thingDevListCacheManager?.let { cacheManager ->
            val devList = cacheManager.devList

            if (null != devList && !devList.isEmpty()) {
                for (i in 0 until devList.size) {
                    val sub = devList[i]
                    if (null != sub) {
                        val subMeshId = BleMeshDeviceUtils.getMeshId(sub)
                        val subUuid = BleMeshDeviceUtils.getNodeId(sub)
                        if (meshId == subMeshId && nodeId == subUuid){
                            return sub
                        }
                    }
                }
            }
        }
        return null
    }
}
