/*
 * Models SIG mesh access messages as opcode-plus-payload objects whose payload is filled at
 * construction; only DpPublishCommand rebuilds it in build(). Helper singletons hold state per
 * mesh id: a rolling transaction id, a lazily made SigMeshConfiguration, and the home's
 * SigMeshBeans. DpSchemaUtils maps data points between schema ids and codes and encodes
 * DpCommandBeans into the vendor TLV body. A null mesh id is keyed as the string "null" by the
 * transaction and config maps, so all null ids share one entry.
 */
package com.calverex.sdk.bluetooth

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.calverex.sdk.sigmesh.bean.DpCommandBean
import com.calverex.smart.android.blemesh.bean.SigMeshConfiguration
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.sdk.bean.SigMeshBean
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

/**
 * SIG mesh access messages for one element of a node: the generic OnOff model (get 0x8201, set
 * 0x8202, set unacknowledged 0x8203: [onOff][tid]) and the vendor data-point messages (set 0xC9,
 * publish 0xCA, long publish 0xCB, query 0xCC, query unacknowledged 0xCD) whose body is
 * [dpId][type][length][value]... (a query: the dp ids).
 */
open class MeshCommand(val opcode: Int) {
    var elementIndex: Int = 0
    open var payload: ByteArray? = ByteArray(0)

    open fun build() {}
}

open class OnOffCommand(val onOff: Boolean, val tid: Int) : MeshCommand(0x8202) {
    init {
        // The payload is the on/off byte and then the low byte of tid; for example, on with tid
        // 300 gives 01 2C.
        payload = byteArrayOf(if (onOff) 1 else 0, tid.toByte())
    }
}

class DirectOnOffCommand(onOff: Boolean, tid: Int) : MeshCommand(0x8203) {
    init {
        payload = byteArrayOf(if (onOff) 1 else 0, tid.toByte())
    }
}

class OnOffGetCommand : MeshCommand(0x8201)

class EmptyCommand : MeshCommand(0)

class DpQueryCommand(val dpIds: List<String>, ack: Boolean) : MeshCommand(if (ack) 0xCC else 0xCD) {
    init {
        // Ids that are not integers are dropped, and each remaining id keeps only its low byte, so
        // ["1", "x", "20"] gives 01 14.
        payload = dpIds.mapNotNull { it.toIntOrNull()?.toByte() }.toByteArray()
    }
}

open class DpSetCommand @JvmOverloads constructor(val dps: List<DpCommandBean>, opcode: Int = 0xC9) : MeshCommand(opcode) {
    init {
        payload = DpSchemaUtils.encode(dps)
    }
}

class DpPublishCommand(dps: List<DpCommandBean>) : DpSetCommand(dps, 0xCA) {
    var appKey: ByteArray? = null

    /**
     * Encodes the dps again at build time, after the payload was already set in DpSetCommand's
     * init.
     */
    override fun build() {
        payload = DpSchemaUtils.encode(dps)
    }
}

class LongDpPublishCommand(val config: SigMeshConfiguration?, dps: List<DpCommandBean>) : DpSetCommand(dps, 0xCB)

/** A status a node sent, by its source address (element address). */
open class MeshStatusMessage(val srcAddress: Int)

/** Builds SIG mesh commands from dps and reports from status messages. */
interface SigMeshDpParser {
    fun buildSwitchCommands(dps: String?, schema: MutableMap<String, SchemaBean>?, publish: Boolean, query: Boolean): List<MeshCommand>
    fun buildDefaultCommands(schema: MutableMap<String, SchemaBean>?, query: Boolean): List<MeshCommand>
    fun buildDefaultSwitchCommands(schema: MutableMap<String, SchemaBean>?, query: Boolean): List<MeshCommand>
    fun buildReportJson(meshId: String?, statusMessage: MeshStatusMessage?): String
}

/** A transaction id per mesh, 0..255 round. */
class MeshTransactionManager private constructor() {
    private val ids = ConcurrentHashMap<String, Int>()

    /**
     * merge puts 1 for a new mesh and otherwise adds one masked to 0..255, so the ids run 1, 2,
     * ..., 255, 0, 1, and the update is atomic per key.
     */
    fun nextTransactionId(meshId: String?): Int = ids.merge(meshId.toString(), 1) { old, _ -> (old + 1) and 0xff }!!

    companion object {
        private val instance = MeshTransactionManager()
        @JvmStatic fun getInstance() = instance
    }
}

/** Each mesh's call options. */
object MeshConfigProvider {
    private val configs = ConcurrentHashMap<String, SigMeshConfiguration>()

    /**
     * The config is made on the first ask for a mesh and the same object is returned afterwards.
     */
    @JvmStatic fun getConfig(meshId: String?): SigMeshConfiguration = configs.getOrPut(meshId.toString()) { SigMeshConfiguration() }
}

object MeshHexUtils {
    @JvmStatic fun hexToBytes(hex: String?): ByteArray = ByteUtils.hexStringToBytes(hex)
}

/** The home's SIG meshes, by id. */
class SigMeshCacheManager private constructor() {
    private val meshes = ConcurrentHashMap<String, SigMeshBean>()

    fun updateSigMesh(list: List<SigMeshBean>?) {
        meshes.clear()
        // The whole map is replaced on each update; meshes without an id are skipped, and for a
        // duplicate id the later entry wins.
        list?.forEach { mesh -> mesh.meshId?.let { meshes[it] = mesh } }
    }

    fun getSigMeshBean(meshId: String?): SigMeshBean? = meshId?.let { meshes[it] }

    companion object {
        private val instance = SigMeshCacheManager()
        @JvmStatic fun getInstance() = instance
    }
}

/** Data points keyed by id or by code, through a schema; a data point's bytes. */
object DpSchemaUtils {
    /**
     * Returns the key of the first schema entry whose code matches, or null when the schema is
     * null or nothing matches.
     */
    @JvmStatic fun getDpIdByCode(schema: MutableMap<String, SchemaBean>?, code: String?): String? =
        schema?.entries?.firstOrNull { it.value.code == code }?.key

    @JvmStatic fun idDpsToCodeDps(schema: MutableMap<String, SchemaBean>?, dps: String?): String {
        val ids = JSON.parseObject(dps) ?: return "{}"
        val codes = JSONObject(true)
        for ((id, value) in ids) {
            // Output keeps the input order (ordered JSONObject); ids missing from the schema are
            // kept as they are.
            codes[schema?.get(id)?.code ?: id] = value
        }
        return codes.toJSONString()
    }

    @JvmStatic fun codeDpsToIdDps(schema: MutableMap<String, SchemaBean>?, dps: String?): String {
        val codes = JSON.parseObject(dps) ?: return "{}"
        val ids = JSONObject(true)
        for ((code, value) in codes) {
            ids[getDpIdByCode(schema, code) ?: code] = value
        }
        return ids.toJSONString()
    }

    fun encode(dps: List<DpCommandBean?>): ByteArray {
        val out = ByteArrayOutputStream()
        for (dp in dps.filterNotNull()) {
            val value = dp.dpValue
            // Each dp becomes [id][type][length][bytes]. bool is 1 byte, 1 only for true. value
            // and bitmap are a 4-byte big-endian int. string is UTF-8, and enum is one byte. Any
            // other type is parsed as hex with type 0. For example, a dp with id 2 of type value
            // 300 gives 02 02 04 00 00 01 2C.
            val (type, bytes) = when (dp.dpType) {
                "bool" -> 1 to byteArrayOf(if (value == true) 1 else 0)
                "value" -> 2 to ByteBuffer.allocate(4).putInt((value as Number).toInt()).array()
                "string" -> 3 to value.toString().toByteArray(Charsets.UTF_8)
                "enum" -> 4 to byteArrayOf((value as Number).toByte())
                "bitmap" -> 5 to ByteBuffer.allocate(4).putInt((value as Number).toInt()).array()
                else -> 0 to ByteUtils.hexStringToBytes(value?.toString())
            }
            // write(int) keeps only the low 8 bits, so the id, type and length each take one byte.
            out.write(dp.dpId.toInt())
            out.write(type)
            out.write(bytes.size)
            out.write(bytes, 0, bytes.size)
        }
        return out.toByteArray()
    }
}
