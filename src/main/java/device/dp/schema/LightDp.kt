/*
 * Parses a colour-light string data point in one of two encodings chosen by version2. colorCurrent
 * decodes the stored hex string, getStringColorHSV encodes a chosen colour back, and colorMax and
 * colorMin give the bounds for the active encoding. getLightColorDesc names the hue,
 * lightColorRange supplies a hue gradient, and getCommands wraps a status string into a command,
 * optionally through the function schema's strategy template.
 */
package device.dp.schema

import android.content.Context
import android.graphics.Color
import com.alibaba.fastjson.JSON
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.android.device.bean.StringSchemaBean
import com.calverex.smart.dp.parser.R
import com.calverex.smart.dp.parser.api.ILightDp
import com.calverex.smart.sdk.bean.ProductStandardConfig
import app.color.ColorCodec
import org.json.JSONObject

class LightDp(
    dpId: String,
    current: String,
    name: String,
    showType: String,
    schema: SchemaBean,
    private val funcSchema: ProductStandardConfig.FunctionSchemaBean,
    private val version2: Boolean
) : BaseDp<String>(
    dpId, current, name, "string", showType, schema, funcSchema
), ILightDp {

    val maxLength: Int

    init {
        // Taken from the schema's maxlen, or 0 when the property does not parse.
        maxLength = JSON.parseObject(schema.property, StringSchemaBean::class.java)?.maxlen
            ?: 0
    }

    override val colorCurrent: FloatArray
        get() = if (isNewColorData) {
            val value = value as String
            // Values that are too short fall back to the fixed triple below instead of being
            // decoded; this encoding needs at least 12 characters and the other at least 14.
            if (value.isNotEmpty() && value.length >= 12) {
                ColorCodec.parseLeadingHex(value)
            } else {
                floatArrayOf(0F, 1000F, 1000F)
            }
        } else {
            val value = value as String
            if (value.isNotEmpty() && value.length >= 14) {
                ColorCodec.parseOffsetHex(value)
            } else {
                floatArrayOf(0F, 1000F, 1000F)
            }
        }
    override val colorMax: IntArray
        get() = if (isNewColorData) {
            intArrayOf(1000, 1000)
        } else {
            intArrayOf(255, 255)
        }
    override val colorMin: IntArray
        get() = if (isNewColorData) {
            intArrayOf(0, 10)
        } else {
            intArrayOf(0, 27)
        }
    override val displayStatus: String
        get() = ""

    override val displayStatusForQuickOp: String
        get() = ""

    override fun getLightColorDesc(context: Context): String {
        val colorValue = colorCurrent
        // Element 0 of the decoded array is treated as the hue in degrees.
        val h = colorValue[0]
        return context.getString(
            when {
                // Bands are 30 degrees wide with an inclusive lower bound; h = 200 falls in 195 to
                // 225 and gives indigo, while anything below 15 or from 345 up reaches the red
                // branch.
                h >= 15f && h < 45f -> R.string.thing_dp_control_color_orange // 橙
                h >= 45f && h < 75f -> R.string.thing_dp_control_color_yellow // 黄
                h >= 75f && h < 105f -> R.string.thing_dp_control_color_yellow_green // 黄绿
                h >= 105f && h < 135f -> R.string.thing_dp_control_color_green // 绿
                h >= 135f && h < 165f -> R.string.thing_dp_control_color_cyan_green // 碧绿
                h >= 165f && h < 195f -> R.string.thing_dp_control_color_cyan // 青
                h >= 195f && h < 225f -> R.string.thing_dp_control_color_indigo
                h >= 225f && h < 255f -> R.string.thing_dp_control_color_blue
                h >= 255f && h < 285f -> R.string.thing_dp_control_color_purple // 紫
                h >= 285f && h < 315f -> R.string.thing_dp_control_color_magenta // 品红
                h >= 315f && h < 345f -> R.string.thing_dp_control_color_purple_red // 紫红
                else -> R.string.thing_dp_control_color_red // 红
            }
        )
    }

    override val lightColorRange: IntArray
        get() {
            // There are 361 slots so that hues 0 through 360 each get a colour.
            val data = IntArray(361)
            var i = 0
            // j is unused; the loop just runs once per slot while i supplies the hue, at full
            // saturation and value.
            for (j in data) {
                data[i] = Color.HSVToColor(floatArrayOf(i.toFloat(), 1f, 1f))
                i++
            }
            return data
        }

    override val isNewColorData: Boolean
        get() = version2

    override fun getStringColorHSV(hsvPoint: FloatArray, hsvValue: IntArray): String {
        // In this encoding hsvPoint is ignored and only hsvValue is encoded.
        if (isNewColorData) {
            return ColorCodec.encodeWideHex(hsvValue)
        }
        return ColorCodec.encodeHsvAndCodes(hsvPoint, hsvValue)
    }

    override fun getCommands(status: String): String {
        // with a strategy template, "$" is replaced by the status and the result is remapped to related dp ids
        if (funcSchema.strategyValue.isNullOrEmpty()) {
            // Without a template, the command is just the dp id mapped to the status.
            return JSONObject().apply { put(dpId, status) }.toString()
        } else {
            val jsonObject = JSONObject()
            // Example: template {"a":"$"} with status "ff" becomes {"a":"ff"}, and a relation a ->
            // 24 then yields {"24":"ff"}; the JSONObject constructor throws JSONException if the
            // substituted text is not valid JSON.
            val allStr: String = funcSchema.strategyValue.replace("$", status)
            val allJsonObj = JSONObject(allStr)
            for ((_oMapKey, value) in funcSchema.relationDpIdMaps) {
                val oMapKey = _oMapKey as String
                // Relations with a null target, or with a key missing from the template, are
                // skipped, so the result can be an empty object.
                if (value != null) {
                    val opt = allJsonObj.opt(oMapKey)
                    if (opt != null) {
                        jsonObject.putOpt(value.toString(), opt)
                    }
                }
            }
            return jsonObject.toString()
        }
    }
}
