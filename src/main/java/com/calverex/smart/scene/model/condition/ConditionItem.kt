/*
 * Describes one selectable scene condition by integer icon, name, hint and type. The secondary
 * constructor builds through the primary one, then sets subIds.
 */
package com.calverex.smart.scene.model.condition

import com.calverex.smart.scene.model.ext.ExtendItem

data class ConditionItem (
    val conditionIcon: Int,
    val conditionName: Int,
    val conditionHint: Int,
    val type: Int,
    val disable: Boolean = false
){
    /**
     * Left out of equals and hashCode, as subIds is.
     */
    var extendItem: ExtendItem? = null
    var subIds: String? = null

    constructor(
        conditionIcon: Int,
        conditionName: Int,
        conditionHint: Int,
        type: Int,
        disable: Boolean = false,
        subIds: String? = null,
    ) : this(
        conditionIcon, conditionName ,conditionHint,type,disable ){
        this.subIds = subIds
    }
}
