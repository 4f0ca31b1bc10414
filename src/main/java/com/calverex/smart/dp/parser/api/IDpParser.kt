package com.calverex.smart.dp.parser.api

import com.calverex.smart.android.device.bean.SchemaBean
import com.calverex.smart.sdk.bean.ProductStandardConfig
import org.json.JSONException

/**
 * Parser for one data point, with its status held as type T.
 */
interface IDpParser<T> {

    /**
     * Get the id
     */
    val dpId: String

    /**
     * Get the identifier
     */
    val type: String

    /**
     * Get the schema of the param
     */
    val schema: SchemaBean

    /**
     * Standard function
     */
    val standardSchema: ProductStandardConfig.FunctionSchemaBean?

    /**
     * Get the value of the param status
     */
    val value: T

    /**
     * Get the string presentation of the status
     */
    val displayStatus: String

    /**
     * Get short string presentation of the status
     */
    val displayStatusForQuickOp: String


    /**
     * Get the string presentation of the title
     */
    val displayTitle: String

    /**
     * Get the string presentation of the dp type
     */
    val dpShowType: String

    /**
     * Get the iconfont string presentation of the status
     */
    val iconFont: String?

    /**
     * This method de-parse the status model to parameter commands
     */
    @Throws(JSONException::class)
    fun getCommands(status: T): String

}
