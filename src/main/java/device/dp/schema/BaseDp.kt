/*
 * Holds the fields every data-point parser shares, each stored once from constructor arguments and
 * exposed read-only through IDpParser; subclasses supply the fixed type string.
 */
package device.dp.schema

import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.dp.parser.api.IDpParser
import com.calverex.smart.sdk.bean.ProductStandardConfig

abstract class BaseDp<T>(
    final override val dpId: String,
    current: T,
    name: String,
    type: String,
    showType: String,
    schema: SchemaBean,
    funcSchema: ProductStandardConfig.FunctionSchemaBean?,
) : IDpParser<T> {

    /**
     * Read from the schema on each access instead of being stored.
     */
    override val iconFont: String?
        get() = schema.iconname
    override val value: T = current

    override val displayTitle: String = name

    override val schema: SchemaBean = schema

    override val type: String = type

    override val dpShowType: String = showType

    override val standardSchema: ProductStandardConfig.FunctionSchemaBean? = funcSchema
}
