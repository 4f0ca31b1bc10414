/*
 * A condition builder that sets the CondType and a nullable extra info map; each setter returns a
 * builder of the caller's chosen type T.
 */
package com.calverex.scene.core.protocol.b

import com.calverex.scene.core.enumerate.CondType

interface IConditionBuilder : IBuilder {

    fun <T : IConditionBuilder> setCondType(condType: CondType): T

    fun <T : IConditionBuilder> setExtraInfo(extraInfo: Map<String, Any>?): T
}
