/*
 * Parses an enum data point: the allowed values are read from the schema's JSON property at
 * construction, and each gets a quick-op label from the display map, so names lines up index for
 * index with range.
 */
package device.dp.schema

import com.alibaba.fastjson.JSON
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IEnumDp
import com.calverex.smart.dp.parser.bean.EnumSchemaExt
import com.calverex.smart.sdk.bean.ProductStandardConfig
import java.util.Locale

class EnumDp(
    dpId: String,
    current: String,
    name: String,
    showType: String,
    schema: SchemaBean,
    functionSchemaBean: ProductStandardConfig.FunctionSchemaBean?,
    private val displays: Map<String, *>
) : BaseDp<String>(
    dpId, current, name, "enum", showType, schema, functionSchemaBean
), IEnumDp {

    /**
     * Both lists must be declared above init, which fills them; if they were moved below it, they
     * would still be null when init runs.
     */
    override val range: ArrayList<String> = ArrayList()
    override val names: ArrayList<String> = ArrayList()

    init {
        // When parsing yields null, range stays empty and so does names.
        JSON.parseObject(schema.property, EnumSchemaExt::class.java)?.apply {
            this@EnumDp.range.addAll(this.range)
        }
        // Here value is the loop's range entry, not the current value; code "mode" with entry
        // "White" gives key "quickop_dp_mode_white", and that key is the label when no entry
        // exists.
        for (value in range) {
            val key = buildDisplayKey(value, "quickop_dp_")
            names.add(displays[key] as String? ?: key)
        }
    }

    override val displayStatus: String
        get() = displays[buildDisplayKey(value as String, "dp_")] as String? ?: ""

    override val displayStatusForQuickOp: String
        get() = displays[buildDisplayKey(value as String, "quickop_dp_")] as String? ?: buildDisplayKey(value as String, "quickop_dp_")

    fun buildDisplayKey(value: String, keyword: String): String {
        return "$keyword${schema.code}_$value".lowercase(Locale.ROOT)
    }
}
