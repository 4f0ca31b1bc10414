/*
 * Describes one selectable scene action by integer icon, integer name and a type string. The
 * secondary constructors chain down to the primary one and then set the mutable body fields.
 */
package com.calverex.smart.scene.model.action

import com.calverex.smart.scene.model.ext.ExtendItem

data class ActionItem (
    val actionIcon: Int,
    val actionName: Int,
    val actionType: String,
    val isManual: Boolean = false,
){
    /**
     * Body properties like this are left out of the data class's equals, hashCode, copy and
     * toString.
     */
    var extendItem: ExtendItem? = null
    var disable: Boolean = false
    var actionHintTip : Int? = null

    constructor(
        actionIcon: Int,
        actionName: Int,
        actionType: String,
        isManual: Boolean = false,
        disable: Boolean = false,
    ) : this(
        actionIcon, actionName ,actionType,isManual ){
        this.disable = disable
    }

    constructor(
        actionIcon: Int,
        actionName: Int,
        actionType: String,
        isManual: Boolean = false,
        disable: Boolean = false,
        actionHintTip: Int? = null,
    ) : this(
        actionIcon, actionName ,actionType,isManual,disable
    ){
        this.actionHintTip = actionHintTip
    }
}
