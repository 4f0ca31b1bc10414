/*
 * Mutable record of one action: id, name, type, endpoint numbers, and nullable supportedCommands
 * and state.
 */
package com.calverex.sdk.matter.clusters

data class Action(
    var id: Long,
    var name: String = "",
    var type: Int = 0,
    var endpoints: List<Int> = listOf(),
    var supportedCommands: Int? = null,
    var state: Int? = null
)
