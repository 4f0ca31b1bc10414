/*
 * Turns a product's schema, its shortcut settings and the current dp values into typed dp parsers
 * and a switch. refresh is the only entry point that fills state. It parses the schema extensions,
 * builds the switch, then rebuilds three lists: every schema dp, the shortcut display dps and the
 * quick-operation dps. buildDpList handles the last two: it picks a display name for each id and
 * maps the schema type to a parser class, and findFunctionSchema links a dp to its standard
 * function entry. The public list properties are read-only views over the internal lists, so they
 * show the latest refresh.
 */
package device.dp

import com.alibaba.fastjson.JSON
import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IDeviceDpParser
import com.calverex.smart.dp.parser.api.IDpParser
import com.calverex.smart.dp.parser.api.ISwitch
import com.calverex.smart.dp.parser.bean.SchemaExt
import com.calverex.smart.sdk.bean.ProductBean
import com.calverex.smart.sdk.bean.ProductStandardConfig
import com.calverex.smart.sdk.bean.ShortCutBean
import device.dp.schema.BoolDp
import device.dp.schema.EnumDp
import device.dp.schema.LightDp
import device.dp.schema.SimpleDpParser
import device.dp.schema.StringDp
import device.dp.schema.ValueDp
import device.dp.switches.BoolSwitch
import device.dp.switches.ParserSwitch
import device.dp.switches.SwitchDpMap
import java.util.Collections

class DeviceDpParser : IDeviceDpParser {

    companion object

    fun buildSwitchDp(
        shortCutBean: ShortCutBean,
        schemaBeanMap: Map<String, SchemaBean>,
        dps: Map<String, Any>
    ): SwitchDpMap? {
        // The switchDps list wins when it is non-empty. Otherwise a positive switchDp is used
        // alone, for example 1 gives ["1"], and anything else gives no ids.
        val switchDpIdMap = shortCutBean.switchDps?.takeIf { it.isNotEmpty() }
            ?.map { it.toString() }
            ?: if (shortCutBean.switchDp > 0) {
                listOf(shortCutBean.switchDp.toString())
            } else {
                emptyList()
            }

        val switchPoint = dps.filterKeys { it in switchDpIdMap }
        val switchSchemaMap = schemaBeanMap.filterKeys { it in switchDpIdMap }
        // If any switch dp's schema mode is "wr", the switch becomes a ParserSwitch backed by this
        // parser; otherwise it is a plain BoolSwitch.
        val isParser = switchSchemaMap.values.any { it.mode == "wr" }

        // A null result means none of the switch ids has a current value in dps.
        if (switchPoint.isNotEmpty()) {
            return if (isParser) {
                ParserSwitch(this, switchPoint)
            } else {
                BoolSwitch(switchPoint)
            }
        }

        return null
    }

    /**
     * Returns the first function schema whose relation map has this dp id as a value. A
     * non-numeric id fails toInt and gives null.
     */
    fun ProductStandardConfig.findFunctionSchema(
        id: String
    ): ProductStandardConfig.FunctionSchemaBean? {
        return try {
            functionSchemaList
                ?.find {
                    it.relationDpIdMaps?.containsValue(id.toInt()) == true
                }
        } catch (e: Exception) {
            null
        }
    }

    fun buildDpList(
        schemaBeanMap: Map<String, SchemaBean>,
        schemaExtMap: Map<String, SchemaExt>?,
        dps: Map<String, Any>,
        i18nMap: Map<String, String>,
        idList: List<String>?,
        dpNameMap: Map<String, String>? = null,
        standardConfig: ProductStandardConfig? = null
    ): List<IDpParser<*>> {
        return ArrayList<IDpParser<*>>().apply {
            // The output follows the order of idList. Ids with no schema entry or no current value
            // are skipped.
            idList?.forEach { id ->
                val schemaBean = schemaBeanMap[id] ?: return@forEach
                val value = dps[id] ?: return@forEach

                // For example, code "Switch_LED" gives the key "quickop_dp_switch_led".
                val key = "quickop_dp_${schemaBean.code}".lowercase()
                // Name order is the dp name map first, then the i18n text for the key, then the
                // raw key itself; empty strings count as missing.
                val name = dpNameMap?.get(id)?.takeIf { it.isNotEmpty() }
                    ?: i18nMap[key]?.takeIf { it.isNotEmpty() }
                    ?: key
                val inputType = schemaExtMap?.get(id)?.inputType ?: "plain"
                val functionSchemaBean = standardConfig?.findFunctionSchema(id)

                // A value whose runtime type does not match the schema type, for example a Long
                // under "value", yields null and is left out. Constructor exceptions are printed
                // and the dp is also left out.
                runCatching {
                    when (schemaBean.schemaType) {
                        "value" -> (value as? Int)?.let { ValueDp(id, it, name, inputType, schemaBean,functionSchemaBean,i18nMap) }
                        "enum" -> (value as? String)?.let { EnumDp(id, it, name, inputType, schemaBean,functionSchemaBean,i18nMap) }
                        "bool" -> (value as? Boolean)?.let { BoolDp(id, it, name, inputType, schemaBean,functionSchemaBean,i18nMap) }
                        "string" -> {
                            (value as? String)?.let {
                                // The function schema's standard code takes precedence over the
                                // raw schema code.
                                val standardCode = functionSchemaBean?.standardCode ?: schemaBean.code
                                when {
                                    // A colour code becomes a LightDp only when a function schema
                                    // exists; without one it is kept as a plain StringDp.
                                    functionSchemaBean != null && (standardCode == "colour_data"|| standardCode=="colour_data_v2") -> {
                                        LightDp(
                                            id,
                                            it,
                                            name,
                                            inputType,
                                            schemaBean,
                                            functionSchemaBean,
                                           standardCode=="colour_data_v2"
                                        )
                                    }
                                    else -> {
                                        StringDp(
                                            id,
                                            it,
                                            name,
                                            inputType,
                                            schemaBean,
                                            functionSchemaBean
                                        )
                                    }
                                }
                            }
                        }
                        else -> null
                    }
                }.onFailure { it.printStackTrace() }.getOrNull()?.also { add(it) }
            }
        }
    }

    /**
     * This is set only by refresh, so an early return in refresh keeps the previous switch.
     */
    override var switchDp: ISwitch? = null
        private set

    private val displayList: ArrayList<IDpParser<*>> by lazy { ArrayList() }
    private val operableList: ArrayList<IDpParser<*>> by lazy { ArrayList() }
    private val allList: ArrayList<IDpParser<*>> by lazy { ArrayList() }


    fun refresh(
        productBean: ProductBean?,
        dps: Map<String, Any>,
        dpNameMap: Map<String, String>?,
        standardConfig: ProductStandardConfig?
    ) {
        // Missing product, shortcut or schema info returns before anything is cleared, so the
        // previous lists stay in place.
        productBean ?: return
        val shortCutBean = productBean.shortcut ?: return
        val schemaInfoBean = productBean.schemaInfo ?: return

        // The schema extensions arrive as a JSON array and are keyed by their id as text, to match
        // the schema map keys.
        val schemaExtList =
            JSON.parseArray(schemaInfoBean.schemaExt, SchemaExt::class.java)?.associateBy {
                it.id.toString()
            }

        switchDp = buildSwitchDp(shortCutBean, schemaInfoBean.schemaMap, dps)

        // Shortcut display messages override dp names that share the same key.
        val i18nMap = HashMap(dpNameMap ?: HashMap()).apply { putAll(shortCutBean.displayMsgs ?: HashMap()) }

        allList.clear()
        // Unlike the two shortcut lists, this list covers every schema dp, including those with no
        // current value.
        allList.addAll(schemaInfoBean.schemaMap?.map {
            val keepDp = SimpleDpParser(
                it.key,
                dps[it.key],
                it.value,
                standardConfig?.findFunctionSchema(it.key),
                schemaExtList?.get(it.key),
                i18nMap
            )
            // prefer the typed dp when one can be resolved, else keep the generic one
            val dp = keepDp.createDp()
            if (dp == null){
                keepDp
            }else{
                dp
            }
        }?.toList()?: emptyList())


        // Display dps come from the shortcut's displayDps ids.
        displayList.clear()
        displayList.addAll(
            buildDpList(
                schemaInfoBean.schemaMap,
                schemaExtList,
                dps,
                shortCutBean.displayMsgs,
                shortCutBean.displayDps,
                dpNameMap,
                standardConfig
            )
        )

        // Operable dps come from the shortcut's quickOpDps ids.
        operableList.clear()
        operableList.addAll(
            buildDpList(
                schemaInfoBean.schemaMap,
                schemaExtList,
                dps,
                shortCutBean.displayMsgs,
                shortCutBean.quickOpDps,
                dpNameMap,
                standardConfig
            )
        )
    }

    override val allDp: List<IDpParser<*>>
        get() = Collections.unmodifiableList(allList)

    override val displayDp: List<IDpParser<*>>
        get() = Collections.unmodifiableList(displayList)

    override val operableDp: List<IDpParser<*>>
        get() = Collections.unmodifiableList(operableList)

    /**
     * refresh never resets this flag. Each toggle call flips it and returns the new value, so the
     * first call returns true.
     */
    private var toggleFlag = false
    fun toggle(): Boolean {
        toggleFlag = !toggleFlag
        return toggleFlag
    }
}
