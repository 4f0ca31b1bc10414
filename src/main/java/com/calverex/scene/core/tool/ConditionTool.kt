/*
 * Finds the condition creator registered for a type and builds a condition from the builder,
 * mirroring ActionTool.
 */
package com.calverex.scene.core.tool

import com.calverex.scene.core.model.ICondition
import com.calverex.scene.core.protocol.b.IBuilder
import com.calverex.scene.core.protocol.factory.LinkageRuleFactory

object ConditionTool {

    fun create(
        factory: LinkageRuleFactory,
        type:String,
        builder: IBuilder,
    ):ICondition?{
        // An unknown type yields null.
        return factory.conditionFactory.getByType(type)?.create(builder) as ICondition?
    }

}
