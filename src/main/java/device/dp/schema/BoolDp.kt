/*
 * Parses a boolean data point: display text is looked up in a string map by prefix, schema code
 * and an _on/_off suffix, and commands are JSON objects mapping the dp id to the boolean.
 */
package device.dp.schema

import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IBoolDp
import com.calverex.smart.sdk.bean.ProductStandardConfig
import org.json.JSONObject
import java.util.Locale

class BoolDp(
    dpId: String,
    current: Boolean,
    name: String,
    showType: String,
    schema: SchemaBean,
    functionSchemaBean: ProductStandardConfig.FunctionSchemaBean?,
    private val displays: Map<String, *>
) : BaseDp<Boolean>(
    dpId,
    current,
    name,
    "bool",
    showType,
    schema,
    functionSchemaBean
), IBoolDp {

    /**
     * Unlike the two status properties, a missing entry returns the generated key itself rather
     * than an empty string.
     */
    override fun getDisplayMessageForStatus(value: Boolean): String {
        val key = buildDisplayKey("quickop_dp_", value)
        // Map values must be strings or absent; any other type throws ClassCastException on the
        // cast.
        return displays[key] as String? ?: key
    }

    override val displayStatus: String
        get() = displays[buildDisplayKey("dp_")] as String? ?: ""
    override val displayStatusForQuickOp: String
        get() = displays[buildDisplayKey("quickop_dp_")] as String? ?: ""

    fun buildCommand(value: Boolean): String {
        return JSONObject().apply {
            put(dpId, value)
        }.toString()
    }

    override fun getCommands(value: Boolean): String {
        return buildCommand(value)
    }

    /**
     * The status defaults to the current value.
     */
    fun buildDisplayKey(keyword: String, status: Boolean = value): String {
        // Example: keyword "dp_", code "Switch_Led" and status true give "dp_switch_led_on";
        // lowercasing with Locale.ROOT keeps keys independent of the device locale.
        return "$keyword${schema.code}${if (status) "_on" else "_off"}".lowercase(Locale.ROOT)
    }
}
