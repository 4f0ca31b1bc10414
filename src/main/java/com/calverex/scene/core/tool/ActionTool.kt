/*
 * Resolves the action creator registered for a type in the factory's action registry and builds an
 * action from the builder.
 */
package com.calverex.scene.core.tool

import com.calverex.scene.core.model.IAction
import com.calverex.scene.core.protocol.b.IBuilder
import com.calverex.scene.core.protocol.factory.LinkageRuleFactory

object ActionTool {

    fun create(
        factory: LinkageRuleFactory,
        type:String,
        builder: IBuilder,
    ):IAction?{
        // An unknown type yields null.
        return factory.actionFactory.getByType(type)?.create(builder) as IAction?
    }

}
