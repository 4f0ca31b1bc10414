/*
 * BleMeshMessageFactory builds most messages here, filling in the node id, the dps encoded against
 * the device's schema, and the mesh network key. BleMeshDataLayer turns each message into proxy
 * bytes, and turns proxy bytes back into the response classes here, chosen by opcode. Each
 * response reads its own body layout and decides isSuccess from it. A request's expectedSubCmd
 * names the opcode its answer carries. The factory's tid counter is state kept across calls.
 */
package com.calverex.sdk.bluetooth

import com.alibaba.fastjson.JSON
import com.calverex.sdk.ble.core.bean.BLEDpBean
import com.calverex.sdk.ble.core.bean.DpRule
import com.calverex.sdk.ble.core.manager.DpsParseHelper
import com.calverex.smart.android.blemesh.ble.BleMeshResponse
import com.calverex.smart.sdk.bean.DeviceBean
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * The BLE mesh proxy's messages (app to proxy) and responses (proxy to app), as BleMeshController
 * sends and matches them. Proxy configuration goes as sub command 0x10 with a sub opcode (1 add,
 * 2 remove addresses to the proxy's filter; the proxy acks with opcode 3: [status][listSize:2]).
 * A node message is a mesh network PDU (BleMeshDataLayer) whose access payload is [opcode:2][len:2][data]:
 * dps 5 (acked by 5: [tid][status]), dps without ack 3, dp query 2 (answered by 2 or 6 with the
 * node's dps), group add/remove 4100 (4101: [status]), group list 4102 (4103: ids), net key 4104
 * (4105: [status]). Data points are [dpId][type][length:2][value] as the BLE link writes them.
 */
abstract class BleMeshMessage {
    /**
     * Config messages always answer true; send messages answer with the flag they were built with,
     * which only the no-ack dps message sets to false.
     */
    abstract fun needsAck(): Boolean
}

open class BleMeshConfigMessage(val opCode: Int) : BleMeshMessage() {
    override fun needsAck() = true
}

/**
 * Opcode 3 is passed up as the config opcode, and the sub opcode chooses add (1) or remove (2).
 */
open class BleMeshProxyConfigMessage(val subOpcode: Int, val addresses: List<Int>) : BleMeshConfigMessage(3) {
    val subCmdFor801B: Int = 0x10

    /**
     * Each address is written as two big-endian bytes, back to back, so [0x0001, 0x0a02] gives 00
     * 01 0a 02.
     */
    fun addressBytes(): ByteArray {
        val out = ByteArrayOutputStream()
        for (address in addresses) {
            out.write(ByteUtils.addressToBytes(address))
        }
        return out.toByteArray()
    }
}

class BleMeshProxyMessage(destAddrs: List<Int>) : BleMeshProxyConfigMessage(1, destAddrs)

class BleMeshProxyRemoveMessage(destAddrs: List<Int>) : BleMeshProxyConfigMessage(2, destAddrs)

/**
 * subCmd is the access opcode sent and expectedSubCmd the opcode of the answer that completes it
 * (0 where none is awaited). A null encKey lets the data layer fall back to the mesh's network
 * key.
 */
open class BleMeshSendMessage(
    val subCmd: Int,
    val nodeId: String?,
    val expectedSubCmd: Int,
    val data: ByteArray?,
    val encKey: String?,
    private val ack: Boolean = true
) : BleMeshMessage() {
    override fun needsAck() = ack
}

/**
 * The body is the transaction id followed by the encoded dps; null dps give a one-byte body
 * holding just the tid.
 */
class BleMeshDpPublishMessage(nodeId: String?, val tid: Int, data: ByteArray?, encKey: String?) :
    BleMeshSendMessage(5, nodeId, 5, byteArrayOf(tid.toByte()) + (data ?: ByteArray(0)), encKey)

class BleMeshQueryDpsMessage(nodeId: String?, deviceBean: DeviceBean?, dps: String?, encKey: String?) :
    BleMeshSendMessage(2, nodeId, 2, BleMeshMessageFactory.dpIds(dps), encKey)

class BleMeshGroupStatusMessage(nodeId: String?, data: ByteArray?, encKey: String?) :
    BleMeshSendMessage(4100, nodeId, 4101, data, encKey)

class BleMeshNetKeyUpdateMessage(nodeId: String?, data: ByteArray?, encKey: String?) :
    BleMeshSendMessage(4104, nodeId, 4105, data, encKey)

object BleMeshMessageFactory {
    /**
     * Transaction id shared by every dp publish the factory builds.
     */
    private var tid = 0

    @JvmStatic
    fun createDpPublishMessage(nodeId: String?, deviceBean: DeviceBean, dps: String?, networkKey: String?): BleMeshMessage {
        // Increments then masks, so ids run 1 to 255, then 0, then 1 again; the publish answer
        // carries it back in its first byte.
        tid = (tid + 1) and 0xff
        return BleMeshDpPublishMessage(nodeId, tid, encodeDps(deviceBean, dps), networkKey)
    }

    /**
     * Sent as opcode 3 with no expected answer opcode, and needsAck reports false.
     */
    @JvmStatic
    fun createNoAckDpsMessage(nodeId: String?, deviceBean: DeviceBean, dps: String?, networkKey: String?): BleMeshMessage =
        BleMeshSendMessage(3, nodeId, 0, encodeDps(deviceBean, dps), networkKey, false)

    @JvmStatic
    fun createGroupOptMessage(localIds: List<String?>?, deviceBean: DeviceBean, opt: Int): BleMeshMessage {
        val out = ByteArrayOutputStream()
        // The body is [opt] then each local id's bytes; ids are hex, so "0a01" adds 0a 01, and
        // null ids are skipped.
        out.write(opt)
        localIds?.filterNotNull()?.forEach { out.write(ByteUtils.hexStringToBytes(it)) }
        return BleMeshGroupStatusMessage(BleMeshDeviceUtils.getNodeId(deviceBean), out.toByteArray(), BleMeshDeviceUtils.networkKey())
    }

    @JvmStatic
    fun createGroupListQueryMessage(deviceBean: DeviceBean): BleMeshMessage =
        BleMeshSendMessage(4102, BleMeshDeviceUtils.getNodeId(deviceBean), 4103, ByteArray(0), BleMeshDeviceUtils.networkKey())

    @JvmStatic
    fun createNetKeyUpdateMessage(deviceBean: DeviceBean, netKey: String?): BleMeshMessage =
        BleMeshNetKeyUpdateMessage(BleMeshDeviceUtils.getNodeId(deviceBean), ByteUtils.hexStringToBytes(netKey), BleMeshDeviceUtils.networkKey())

    /**
     * Only the JSON object's keys count. Null or unparseable text gives an empty array, and keys
     * that are not integers are dropped.
     */
    fun dpIds(dps: String?): ByteArray {
        val ids = try { JSON.parseObject(dps)?.keys } catch (e: Exception) { null } ?: return ByteArray(0)
        // toByte keeps only the low 8 bits of each id.
        return ids.mapNotNull { it.toIntOrNull()?.toByte() }.toByteArray()
    }

    /**
     * Builds one DpRule per dp that the device's schema names and lets DpsParseHelper encode the
     * values. It then lays each dp out as [dpId][type][length:2][value].
     */
    fun encodeDps(deviceBean: DeviceBean, dps: String?): ByteArray {
        val values = JSON.parseObject(dps) ?: return ByteArray(0)
        val schema = deviceBean.schemaMap
        val rules = ArrayList<DpRule>()
        for (id in values.keys) {
            // A dp id the schema lacks, or a missing schema, skips that dp instead of failing.
            val bean = schema?.get(id) ?: continue
            val rule = DpRule()
            rule.dpId = id.toInt()
            rule.dpValue = values[id]
            rule.type = bean.type
            rule.schemaType = bean.schemaType
            // The enum's allowed values come from the "range" array of the schema property, and
            // are null when the property has none.
            rule.enumRange = JSON.parseObject(bean.property)?.getJSONArray("range")?.toJavaList(String::class.java)
            rules.add(rule)
        }
        val combine = DpsParseHelper.parse(rules)
        val out = ByteArrayOutputStream()
        // The helper's id, type and value lists are read in step by index.
        for (i in combine.dpIdList.indices) {
            val value = combine.valueList[i].data
            out.write(combine.dpIdList[i])
            out.write(combine.dpTypeList[i])
            // write(Int) keeps only the low byte, so these two calls give the length's high byte
            // and then its low byte; a 4-byte value writes 00 04.
            out.write(value.size shr 8)
            out.write(value.size)
            out.write(value, 0, value.size)
        }
        return out.toByteArray()
    }
}

/**
 * Pairs a message with the callback meant for its outcome.
 */
class BleMeshTask(val message: BleMeshMessage?, val callback: com.calverex.smart.home.sdk.callback.IThingResultCallback<Any?>?)

/** A config answer of the proxy: its opcode and body. */
open class BleMeshConfigResponse(val opCode: Int, data: ByteArray?) : BleMeshResponse(0, opCode, data)

class BleMeshConfigAckResponse(data: ByteArray) : BleMeshConfigResponse(3, data) {
    /**
     * Status is the first body byte; an empty body gives -1, which isSuccess treats as failure.
     */
    private val status: Int = if (data.isNotEmpty()) data[0].toInt() and 0xff else -1
    /**
     * List size is bytes 1 and 2, big-endian: body 00 00 03 is status 0 with 3 addresses.
     */
    val listSize: Int = if (data.size >= 3) ((data[1].toInt() and 0xff) shl 8) or (data[2].toInt() and 0xff) else 0

    override fun isSuccess() = status == 0

    override fun toString() = "BleMeshConfigAckResponse(status=$status, listSize=$listSize)"
}

/** A node's message decoded from the mesh: [opcode][source address][body]. */
open class BleMeshSendResponse(val subCmd: Int, val srcAddress: Int, data: ByteArray?) : BleMeshResponse(0, subCmd, data)

open class BleMeshSendStatusResponse(subCmd: Int, srcAddress: Int, data: ByteArray) : BleMeshSendResponse(subCmd, srcAddress, data) {
    /**
     * Status is the last body byte, so it fits both a bare [status] body and the dp publish's
     * [tid][status]; an empty body gives -1.
     */
    open val status: Int = if (data.isNotEmpty()) data[data.size - 1].toInt() and 0xff else -1

    override fun isSuccess() = status == 0
}

class BleMeshDpPublishResponse(srcAddress: Int, data: ByteArray) : BleMeshSendStatusResponse(5, srcAddress, data) {
    /**
     * tid is the first byte: body 07 00 is tid 7 with status 0, a success.
     */
    val tid: Int = if (data.isNotEmpty()) data[0].toInt() and 0xff else -1
}

class BleMeshGroupListResponse(srcAddress: Int, data: ByteArray) : BleMeshSendResponse(4103, srcAddress, data) {
    /**
     * Each id is two big-endian bytes and an odd trailing byte is ignored, so 00 01 00 02 gives
     * [1, 2].
     */
    val groupIds: List<Int> = (0 until data.size / 2).map {
        ((data[2 * it].toInt() and 0xff) shl 8) or (data[2 * it + 1].toInt() and 0xff)
    }
}

class BleMeshDpQueryResponse(subCmd: Int, srcAddress: Int, data: ByteArray) : BleMeshSendResponse(subCmd, srcAddress, data) {
    val bleDpBeanList: List<BLEDpBean> = parseDps(data)

    /**
     * A query answer counts as successful once at least one dp was read from it.
     */
    override fun isSuccess() = bleDpBeanList.isNotEmpty()

    companion object {
        fun parseDps(data: ByteArray): List<BLEDpBean> {
            val dps = ArrayList<BLEDpBean>()
            val buffer = ByteBuffer.wrap(data)
            // Each dp needs its 4-byte header, and fewer bytes left end the loop.
            while (buffer.remaining() >= 4) {
                val dp = BLEDpBean()
                dp.id = buffer.get().toInt() and 0xff
                dp.type = buffer.get().toInt() and 0xff
                // The declared length is capped at the bytes left, so a short last dp keeps what
                // remains instead of throwing. For example, 01 01 00 01 01 reads as dp 1, type 1,
                // one byte 01.
                dp.len = minOf(buffer.short.toInt() and 0xffff, buffer.remaining())
                dp.data = ByteArray(dp.len)
                buffer.get(dp.data)
                dps.add(dp)
            }
            return dps
        }
    }
}

/** A decrypted network PDU: access opcode, source and destination addresses, body. */
class MeshTransferResponse(
    val upCmd: Int,
    val srcAddress: Int,
    val dstAddress: Int,
    val upData: ByteArray,
    val raw: BleMeshResponse
)
