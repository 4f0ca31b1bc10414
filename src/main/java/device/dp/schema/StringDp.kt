/*
 * Models a string data point whose commands are JSON text, while its display strings stay empty.
 * When the standard schema has a non-empty strategy template, the status is put into the template
 * and the template's keys are mapped to device dp ids. Otherwise the status is sent as a single
 * {dpId: status} pair.
 */
package device.dp.schema

import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IStringDp
import com.calverex.smart.sdk.bean.ProductStandardConfig
import org.json.JSONObject

/**
 * 字符串类型的 dp
 */
class StringDp(
    dpId: String,
    current: String,
    name: String,
    showType: String,
    schema: SchemaBean,
    private val funcSchema: ProductStandardConfig.FunctionSchemaBean?
) : BaseDp<String>(dpId, current, name, "string", showType, schema, funcSchema), IStringDp {

    override val displayStatus: String
        get() = ""

    override val displayStatusForQuickOp: String
        get() = ""

    override fun getCommands(status: String): String {
        funcSchema?.strategyValue?.let {
            if (it.isNotEmpty()){
                val resultObj = JSONObject()
                val quotedStatus = JSONObject.quote(status)
                // Quoting and then removing the outer quotes escapes the status so that it can sit
                // inside a string literal in the template, and every "$" is replaced.
                val escapedStatus = quotedStatus.substring(1, quotedStatus.length - 1)
                val strategyObjStr = it.replace("$", escapedStatus)
                // Throws JSONException if the substituted text is not a JSON object, for instance
                // when the strategy template itself is malformed.
                val strategyObj = JSONObject(strategyObjStr)
                // For example, template {"a":"$"} with status x gives {"a":"x"}, and a mapping
                // a→20 gives {"20":"x"}. Keys missing from the template or mapped to null are
                // dropped.
                for((k, v) in funcSchema!!.relationDpIdMaps){
                    val e = strategyObj.opt(k)
                    if (v != null && e != null){
                        resultObj.putOpt(v.toString(), e)
                    }
                }
                return resultObj.toString()
            }
        }
        // This fallback covers both a missing strategy value and an empty one.
        val obj = JSONObject()
        obj.put(dpId, status)
        return obj.toString()
    }
}
