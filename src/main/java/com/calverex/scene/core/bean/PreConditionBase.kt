/*
 * A mutable, serializable precondition record. Its condType is non-nullable and defaults to
 * "timeCheck", while expr and id start null.
 */
package com.calverex.scene.core.bean

import com.calverex.scene.core.model.IPreCondition
import java.io.Serializable

open class PreConditionBase: IPreCondition, Serializable {
    var condType = "timeCheck"
    var expr: Map<String, String>? = null
    var id: String? = null

    override fun condType(): String {
        return condType
    }

    override fun expr(): Map<String, String>? {
        return expr
    }

    override fun id(): String? {
        return id
    }
}
