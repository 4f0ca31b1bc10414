/*
 * Supports the BLE mesh path with big-endian byte, hex and CRC helpers, persisted per-mesh node
 * addresses and sequence numbers, and lookups of cached devices. BleMeshManager.bleMeshBean is the
 * current mesh, and node checks, key fallbacks and report lookups all read it. BleMeshDataLayer
 * encodes messages into proxy packets and decodes packets into response objects, while BleRouter
 * fans every device's BLE answers out to its listeners. A dp query answer reaching
 * BleMeshDpReporter is read through DpValueParser and DpChecker and then handed to
 * DeviceDpReporter.report.
 */
package com.calverex.sdk.bluetooth

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.calverex.sdk.ble.core.blemesh.BleMeshManager
import com.calverex.sdk.ble.core.blemesh.datafactory.BleMeshBaseDataLayer
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.base.mmkv.manager.MMKVManager
import com.calverex.smart.android.ble.IThingBleManager
import com.calverex.smart.android.ble.api.DeviceDataBean
import com.calverex.smart.android.ble.api.OnBleRespListener
import com.calverex.smart.android.ble.api.OnBleSendChannelListener
import com.calverex.smart.android.ble.api.OnBleToDeviceListener
import com.calverex.smart.android.blemesh.ble.BleMeshResponse
import com.calverex.smart.android.blemesh.ble.IBleMeshDataReceiver
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.interior.api.IThingBlePlugin
import com.calverex.smart.interior.api.IThingDevicePlugin
import com.calverex.smart.sdk.bean.BleMeshBean as MeshBean
import com.calverex.smart.sdk.bean.DeviceBean
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

/** Big-endian byte helpers of the mesh packets; a node address is two bytes, its id four hex digits. */
object ByteUtils {
    /**
     * Keeps the low 16 bits, high byte first: 0x1234 gives 12 34, and 0x12345 gives 23 45.
     */
    @JvmStatic fun int2TwoBytes(value: Int) = byteArrayOf((value shr 8).toByte(), value.toByte())
    @JvmStatic fun shortToBytes(value: Int) = int2TwoBytes(value)
    @JvmStatic fun addressToBytes(value: Int) = int2TwoBytes(value)
    @JvmStatic fun intToBytes(value: Int): ByteArray = ByteBuffer.allocate(4).putInt(value).array()

    /**
     * Two hex digits make one byte, so "0a1f" gives 0a 1f. Null or empty gives an empty array, an
     * odd last digit is dropped, and a non-hex digit throws NumberFormatException.
     */
    @JvmStatic fun hexStringToBytes(hex: String?): ByteArray {
        if (hex.isNullOrEmpty()) return ByteArray(0)
        return ByteArray(hex.length / 2) { hex.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
    }

    /**
     * Lowercase, two digits a byte; null gives "".
     */
    @JvmStatic fun bytesToHexString(bytes: ByteArray?): String =
        bytes?.joinToString("") { String.format("%02x", it.toInt() and 0xff) } ?: ""
}

/** Collects the parts of one packet. */
class ByteAssembler {
    private val out = ByteArrayOutputStream()

    fun append(bytes: ByteArray?): ByteAssembler {
        bytes?.let { out.write(it, 0, it.size) }
        return this
    }

    fun append(byte: Byte): ByteAssembler {
        out.write(byte.toInt())
        return this
    }

    fun reset() = out.reset()

    /**
     * Resetting after each read lets one assembler build packet after packet.
     */
    fun toBytesAndReset(): ByteArray = out.toByteArray().also { out.reset() }
}

object CrcUtils {
    /** CRC-8, polynomial 0x07, initial value 0. */
    @JvmStatic fun calcCrc8(data: ByteArray): Int {
        // Works MSB first with no final xor: the single byte 01 gives 07, because the top bit
        // carries out on the eighth shift.
        var crc = 0
        for (b in data) {
            crc = crc xor (b.toInt() and 0xff)
            repeat(8) { crc = if (crc and 0x80 != 0) ((crc shl 1) xor 0x07) and 0xff else (crc shl 1) and 0xff }
        }
        return crc
    }
}

object MeshKeyUtils {
    /** A mesh key is given as hex. */
    @JvmStatic fun keyToBytes(key: String?): ByteArray = ByteUtils.hexStringToBytes(key)
}

object BleAddressUtils {
    /**
     * Masked to 16 bits and padded to four lowercase digits, so 2561 (0x0a01) gives "0a01", the
     * form node ids take.
     */
    @JvmStatic fun formatAddress(address: Int): String = String.format("%04x", address and 0xffff)
    @JvmStatic fun toNodeId(address: String?): String? = address?.lowercase()
}

/** Which cached devices are nodes of the BLE mesh the mesh manager keeps, and their ids. */
object BleMeshDeviceUtils {
    @JvmStatic fun getNodeId(device: DeviceBean?): String? = device?.nodeId
    @JvmStatic fun getMeshId(device: DeviceBean?): String? = device?.meshId

    @JvmStatic fun isBleMeshDevice(device: DeviceBean?): Boolean {
        val meshId = device?.meshId
        // A device counts only when its mesh id is non-empty and equals the current mesh's id;
        // with no current mesh this is false.
        return !meshId.isNullOrEmpty() && meshId == BleMeshManager.bleMeshBean?.meshId
    }

    /**
     * Null when no mesh is loaded.
     */
    @JvmStatic fun networkKey(): String? = BleMeshManager.bleMeshBean?.networkKey
}

private fun store(name: String) = MMKVManager(ContextHolder.getAppContext(), name)

/** The node address the cloud allotted the app in each mesh. */
class BleMeshNodeIdStore private constructor() {
    // Read through a getter, so each access builds a new MMKVManager on the named store.
    private val kv get() = store("ble_mesh_node_id")

    // Keyed by the mesh id's text, so a null id uses the key "null"; 0 means no address has been
    // saved.
    fun getNodeId(meshId: String?): Int = kv.getInt(meshId.toString(), 0)

    fun saveNodeId(nodeId: Int, meshId: String?) = kv.putInt(meshId.toString(), nodeId)

    companion object {
        private val instance = BleMeshNodeIdStore()
        @JvmStatic fun getInstance() = instance
    }
}

/** The app's sequence number in each mesh, and the last sequence heard from each node (replay guard). */
class MeshSeqManager private constructor() {
    private val kv get() = store("ble_mesh_seq")

    fun getLocalAddress(meshId: String?): Int = BleMeshNodeIdStore.getInstance().getNodeId(meshId)

    @Synchronized
    fun getSequence(meshId: String?): Int {
        // Reads, adds one and writes back under the lock, so a new mesh yields 1, 2, 3 and two
        // threads never get the same number.
        val seq = kv.getInt("seq_$meshId", 0) + 1
        kv.putInt("seq_$meshId", seq)
        return seq
    }

    /**
     * One entry per mesh and node, 0 before any is saved.
     */
    fun getSeqAck(meshId: String?, nodeKey: String?): Int = kv.getInt("ack_${meshId}_$nodeKey", 0)

    fun saveSeqAck(seq: Int, meshId: String?, nodeKey: String?) = kv.putInt("ack_${meshId}_$nodeKey", seq)

    companion object {
        private val instance = MeshSeqManager()
        @JvmStatic fun getInstance() = instance
    }
}

/** Writes to one device's BLE link as raw data (command 0x001B). */
class ConnectController(val devId: String) {
    fun transferDataApp2Device(value: ByteArray?, listener: OnBleSendChannelListener, wait: Boolean) {
        val manager = PluginManager.service(IThingBlePlugin::class.java)?.thingBleManager
        // Fails at once with code -1 when there is nothing to send or no BLE manager.
        if (value == null || manager == null) {
            listener.onFailure(-1, "nothing to send")
            return
        }
        // Sent as transparent data under command 0x001B to the device id given at construction.
        manager.publishTransparentData(0x001B, devId, value, listener)
    }
}

/** The BLE link of a mesh node, found by its uuid in the device cache. */
class MeshNodeCache private constructor() {
    fun getNode(uuid: String?): ConnectController? {
        val devices = PluginManager.service(IThingDevicePlugin::class.java)?.devListCacheManager?.devList ?: return null
        // Returns the first cached device whose uuid equals the given one; a null uuid, an empty
        // cache or no cache gives null.
        return devices.firstOrNull { it != null && uuid != null && it.uuid == uuid }?.let { ConnectController(it.devId) }
    }

    companion object {
        private val instance = MeshNodeCache()
        @JvmStatic fun getInstance() = instance
    }
}

/** Hands every device's BLE answers on to the listeners added here. */
class BleRouter private constructor() : OnBleRespListener {
    private val listeners = CopyOnWriteArrayList<OnBleToDeviceListener>()
    private var registeredOn: IThingBleManager? = null

    fun addDeviceListener(listener: OnBleToDeviceListener) {
        val manager = PluginManager.service(IThingBlePlugin::class.java)?.thingBleManager
        // Registers with the BLE manager once per manager instance, and again if the plugin hands
        // back a different one. With no manager yet, the listener is still kept and registration
        // waits for a later add.
        if (manager != null && manager !== registeredOn) {
            manager.registerBleRespListener(this)
            registeredOn = manager
        }
        // addIfAbsent keeps one entry per listener, so adding it twice does not deliver twice.
        listeners.addIfAbsent(listener)
    }

    fun removeDeviceListener(listener: OnBleToDeviceListener) {
        listeners.remove(listener)
    }

    fun listenerCount() = listeners.size

    override fun onResponse(devId: String?, bean: DeviceDataBean?) {
        // The copy-on-write list lets a listener remove itself during delivery without disturbing
        // this loop.
        for (listener in listeners) {
            listener.onReceive(devId, bean)
        }
    }

    companion object {
        private val instance = BleRouter()
        @JvmStatic fun getInstance() = instance
    }
}

/** Turns mesh messages into proxy packets and proxy packets into responses. */
class BleMeshDataLayer(bleMeshBean: MeshBean?) : BleMeshBaseDataLayer(bleMeshBean) {

    /**
     * A proxy config message carries only its packed addresses. A send message becomes a network
     * PDU from the app's local address to the node, using the message's own key or else the mesh's
     * network key. Any other message gives null.
     */
    fun encode(message: BleMeshMessage?): ByteArray? = when (message) {
        is BleMeshProxyConfigMessage -> assembleProxyConfig(message.addressBytes(), message)
        is BleMeshSendMessage -> assembleMeshTransferData(
            localAddress, message.nodeId, 0x01,
            ByteUtils.hexStringToBytes(message.encKey ?: bleMeshBean?.networkKey), message.subCmd, message.data
        )
        else -> null
    }

    fun decode(value: ByteArray?): BleMeshResponse? {
        val response = parseMeshResponse(value) ?: return null
        val data = response.data ?: ByteArray(0)
        // Message type 3 is the proxy's config ack and 0 is a network PDU, picked by its access
        // opcode; any other type is kept as a plain config response.
        return when (response.messageType) {
            3 -> BleMeshConfigAckResponse(data)
            // If the PDU cannot be parsed, the whole decode returns null.
            0 -> parseSendResponse(response)?.let { transfer ->
                val body = transfer.upData
                when (transfer.upCmd) {
                    // Group change and net key update answers are both a bare status.
                    4101, 4105 -> BleMeshSendStatusResponse(transfer.upCmd, transfer.srcAddress, body)
                    4103 -> BleMeshGroupListResponse(transfer.srcAddress, body)
                    2, 6 -> BleMeshDpQueryResponse(transfer.upCmd, transfer.srcAddress, body)
                    5 -> BleMeshDpPublishResponse(transfer.srcAddress, body)
                    else -> BleMeshSendResponse(transfer.upCmd, transfer.srcAddress, body)
                }
            }
            else -> BleMeshConfigResponse(response.messageType, data)
        }
    }
}

/** A BLE data point's bytes to its value: 0 raw (hex), 1 bool, 2 value, 3 string, 4 enum, 5 bitmap. */
object DpValueParser {
    @JvmStatic fun parseValue(type: Int, data: ByteArray?): Any? {
        data ?: return null
        return when (type) {
            0 -> ByteUtils.bytesToHexString(data)
            1 -> data.isNotEmpty() && data[0].toInt() != 0
            // Big-endian, built in a Long and then cut to Int: 00 00 01 2c gives 300, and more
            // than four bytes keep the low 32 bits.
            2, 5 -> data.fold(0L) { acc, b -> (acc shl 8) or (b.toLong() and 0xff) }.toInt()
            3 -> String(data, Charsets.UTF_8)
            // The enum index is the last byte.
            4 -> if (data.isEmpty()) null else data[data.size - 1].toInt() and 0xff
            else -> null
        }
    }

    @JvmStatic fun parseValue(type: Int, data: ByteArray?, schemaBean: SchemaBean?): Any? {
        val value = parseValue(type, data)
        // Only an enum index is mapped. With range ["low","mid","high"], index 2 gives "high",
        // while index 3 or a schema without a range gives null.
        if (type != 4 || value !is Int) return value
        val range = JSON.parseObject(schemaBean?.property)?.getJSONArray("range") ?: return null
        return if (value < range.size) range.getString(value) else null
    }
}

/** Whether a parsed value fits its schema's type. */
object DpChecker {
    @JvmStatic fun check(schemaBean: SchemaBean?, dpId: String?, value: Any?): Boolean {
        schemaBean ?: return false
        // schemaType is preferred and the plain type decides only when it is null; kinds not
        // listed pass for any non-null value.
        return when (schemaBean.schemaType ?: schemaBean.type) {
            "bool" -> value is Boolean
            "value", "bitmap" -> value is Number
            "enum", "string", "raw" -> value is String
            else -> value != null
        }
    }
}

/**
 * A node's data-point report through the proxy (a query's answer or the report after a publish):
 * read by the node's schema and handed to the device cache as a BLE link's reports are.
 */
object BleMeshDpReporter : IBleMeshDataReceiver {
    /** The report's dps by id; a dp the schema does not name or whose value does not fit it is left out. */
    @JvmStatic fun dps(device: DeviceBean?, report: BleMeshDpQueryResponse): JSONObject {
        // An ordered object, so the dps keep the order they came in.
        val values = JSONObject(true)
        val schema = device?.schemaMap ?: return values
        for (dp in report.bleDpBeanList) {
            val bean = schema[dp.id.toString()]
            // Only an enum needs the schema to turn its index into a name; other types parse from
            // the bytes alone.
            val value = if (dp.type == 4) DpValueParser.parseValue(dp.type, dp.data, bean) else DpValueParser.parseValue(dp.type, dp.data)
            if (bean != null && DpChecker.check(bean, dp.id.toString(), value)) {
                values[dp.id.toString()] = value
            }
        }
        return values
    }

    override fun onReceive(data: BleMeshResponse?) {
        if (data !is BleMeshDpQueryResponse) return
        // The source address becomes a node id such as "0a01" and is looked up in the device cache
        // under the current mesh id; a node not found there is dropped.
        val nodeId = BleAddressUtils.toNodeId(BleAddressUtils.formatAddress(data.srcAddress))
        val device = PluginManager.service(IThingDevicePlugin::class.java)?.devListCacheManager
            ?.getDev(BleMeshManager.bleMeshBean?.meshId, nodeId) ?: return
        val values = dps(device, data)
        // An empty result, for example when no dp matched the schema, reports nothing.
        if (values.isNotEmpty()) {
            DeviceDpReporter.report(device.devId, values)
        }
    }
}
