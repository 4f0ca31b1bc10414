/*
 * Parses an integer data point whose min, max, step and scale come from the schema's JSON property
 * at construction. The unit shown is resolved once from the display map. formatValue turns the
 * current value into text according to the show type, and both status properties return its result
 * unchanged. Commands map the dp id to the integer.
 */
package device.dp.schema

import com.alibaba.fastjson.JSON
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.android.device.bean.ValueSchemaBean
import com.calverex.smart.dp.parser.api.INumDp
import com.calverex.smart.sdk.bean.ProductStandardConfig
import app.color.ValueScaler
import org.json.JSONObject
import java.util.Locale
import kotlin.math.pow

class ValueDp(
    dpId: String,
    current: Int,
    name: String,
    showType: String,
    schema: SchemaBean,
    functionSchemaBean: ProductStandardConfig.FunctionSchemaBean?,
    displays: Map<String, *>
) : BaseDp<Int>(dpId, current, name, "value", showType, schema, functionSchemaBean),
    INumDp {

    /**
     * Must stay above init, which reads it to resolve the unit.
     */
    val valueSchema: ValueSchemaBean =
        JSON.parseObject<ValueSchemaBean>(schema.property, ValueSchemaBean::class.java)
    val displayUnit: String

    init {
        val unit = valueSchema.unit ?: ""
        // Tries the quick-op unit first, then the dp unit, then the schema unit, then an empty
        // string; for code "Temp" the keys are "quickop_dp_temp_unit" and "dp_temp_unit".
        displayUnit = displays[buildDisplayKey(schema.code, "quickop_dp_")] as String?
            ?: displays[buildDisplayKey(schema.code, "dp_")] as String? ?: unit
    }

    override val step: Int
        get() = valueSchema.step

    override val scale: Int
        get() = valueSchema.scale

    override val max: Int
        get() = valueSchema.max

    override val min: Int
        get() = valueSchema.min

    override val unit: String
        get() = displayUnit

    fun formatValue(): String {
        val curr: Int = value
        when (dpShowType) {
            "percent" -> {
                return ValueScaler.percentOf(curr, min, max).toString() + "%"
            }
            "percent1" -> {
                return ValueScaler.scaleToRange(curr, min, max).toString() + "%"
            }
            else -> {
                return when {
                    scale > 0 -> {
                        // Example: value 235 with scale 1 gives 23.5 and the text "23.5" plus the
                        // unit; String.format uses the default locale, so the decimal separator
                        // follows the device.
                        val divide: Double = curr / 10.0.pow(scale)
                        String.format("%.${scale}f", divide) + displayUnit
                    }
                    else -> "$curr$displayUnit"
                }
            }
        }
    }

    override val displayStatus: String
        get() = formatValue()

    override val displayStatusForQuickOp: String
        get() = formatValue()

    fun buildCommand(value: Int): String {
        val obj = JSONObject()
        obj.put(dpId, value)
        return obj.toString()
    }

    override fun getCommands(status: Int): String {
        return buildCommand(status)
    }

    fun buildDisplayKey(schemaCode: String, prefix: String): String {
        return "$prefix${schemaCode}_unit".lowercase(Locale.ROOT)
    }
}
