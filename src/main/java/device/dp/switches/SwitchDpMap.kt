/*
 * Models a multi-way switch as a map from dp id to value. getValue reads one entry, getCommands
 * writes the same boolean to every key, and switchStatus reports whether any entry was true when
 * the object was built.
 */
package device.dp.switches

import com.calverex.smart.dp.parser.api.ISwitch
import org.json.JSONObject
import java.util.Collections

/**
 * 描述以Map的方式存在的多路开关
 */
abstract class SwitchDpMap(
    override val switchType: Int,
    private val dpMap: Map<String, Any>
) : ISwitch {

    /**
     * toList copies the keys once, so the order and membership are fixed at construction.
     */
    private val keys = Collections.unmodifiableList(dpMap.keys.toList())

    /**
     * This is set only in init, so changes made to the map afterwards do not affect switchStatus.
     */
    private var hasOn = false
    init {
        for(v in dpMap.values){
            if (v is Boolean && v){
                hasOn = true
            }
        }
    }

    override fun getValue(dpId: String): Boolean {
        // Missing ids and non-Boolean values both read as false.
        return dpMap[dpId] as? Boolean ?: false
    }

    override fun getCommands(obj: Any): String {
        // Any input that is not a Boolean yields an empty string instead of a command.
        if (obj !is Boolean){
            return ""
        }
        val json = JSONObject()
        for(k in dpMap.keys){
            json.put(k, obj)
        }
        return json.toString()
    }

    // 1：有开关处于打开状态，2：全部关闭
    override val switchStatus: Int
        get() = if (hasOn) 1 else 2

    override val switchDpIds: List<String>
        get() = keys
}
