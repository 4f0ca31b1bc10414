/*
 * Turns one raw data point value and its schema into a typed dp object, choosing the class from
 * schemaBean.schemaType and the runtime type of current. createDp first picks a display name (the
 * dpId entry in displays, then the quickop entry, then the schema name) and an input type that
 * defaults to "plain", then builds a BoolDp, EnumDp, ValueDp or StringDp. A value of the wrong
 * type, an unknown schema type, colour data or any thrown exception all give null. The IDpParser
 * members mostly return fixed empty values, and value uses NoValue in place of a null current.
 */
package device.dp.schema

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IDpParser
import com.calverex.smart.dp.parser.bean.NoValue
import com.calverex.smart.dp.parser.bean.SchemaExt
import com.calverex.smart.sdk.bean.ProductStandardConfig

/**
 * 根据 schema 类型创建对应的 dp
 */
class SimpleDpParser(
    override val dpId: String,
    private val current: Any?,
    private val schemaBean: SchemaBean,
    override val standardSchema: ProductStandardConfig.FunctionSchemaBean?,
    private val schemaExt: SchemaExt?,
    private val displays: Map<String, String>) : IDpParser<Any> {

    fun createDp(): BaseDp<*>? {
        return try {
            // The key is lowercased as a whole, so code "Switch_1" looks up "quickop_dp_switch_1".
            val quickOpKey = "quickop_dp_${schemaBean.code}".lowercase()
            // Empty strings fall through just like missing entries, so a blank display entry never
            // hides the schema name.
            val clcDisplayName = displays[dpId].takeIf { it?.isNotEmpty() == true } ?:
                    displays[quickOpKey].takeIf { it?.isNotEmpty() == true }  ?: schemaBean.name
            // Uses the same fallback as the dpShowType property below.
            val dpShowType = schemaExt?.inputType ?: "plain"
            when (schemaBean.schemaType) {
                "bool" -> {
                    return if (current is Boolean){
                        BoolDp(dpId, current, clcDisplayName, dpShowType, schemaBean, standardSchema, displays)
                    }else{
                        null
                    }
                }
                "enum" -> {
                    return if (current is String){
                        EnumDp(dpId, current, clcDisplayName, dpShowType, schemaBean, standardSchema, displays)
                    }else{
                        null
                    }
                }
                "value" -> {
                    // Only a boxed Int is accepted, so a Long or Double value produces null.
                    return if (current is Int){
                        ValueDp(dpId, current, clcDisplayName, dpShowType, schemaBean, standardSchema, displays)
                    }else{
                        null
                    }
                }
                "string" -> {
                    if (current !is String){
                        return null
                    }
                    // The standard code wins over the schema's own code when a standard schema is
                    // present.
                    val code = standardSchema?.standardCode ?: schemaBean.code
                    if (code == "colour_data_v2" || code == "colour_data"){
                        standardSchema?.let {
                            LightDp(dpId, current, clcDisplayName, dpShowType, schemaBean, it, code == "colour_data_v2")
                        }
                        // 彩灯数据不作为 dp 返回
                        return null
                    }
                    // standardSchema may be null here, and StringDp then always sends the status
                    // under dpId.
                    return StringDp(dpId, current, clcDisplayName, dpShowType, schemaBean, standardSchema)
                }
                else -> {
                    return null
                }
            }
        }catch (e: Exception){
            // Exceptions from any constructor are logged and turned into null, so callers only
            // ever see null on failure.
            L.e("SimpleDp", e.message)
            e.printStackTrace()
            null
        }
    }

    override val dpShowType: String
        get() = schemaExt?.inputType ?: "plain"

    override val iconFont: String?
        get() = null

    override val schema: SchemaBean
        get() = schemaBean

    // NoValue stands in for null so this is never null.
    override val value: Any
        get() = current ?: NoValue()

    override val displayTitle: String
        get() = ""

    /**
     * Returns an empty command, because commands are built by the dp objects that createDp
     * returns.
     */
    override fun getCommands(status: Any): String {
        return ""
    }

    override val displayStatus: String
        get() = ""

    override val displayStatusForQuickOp: String
        get() = ""

    override val type: String
        get() = schemaBean.schemaType
}
