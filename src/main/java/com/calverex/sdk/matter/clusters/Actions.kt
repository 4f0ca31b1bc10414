/*
 * Groups two lists of Action records, both empty by default.
 */
package com.calverex.sdk.matter.clusters

data class Actions(
    var actionList: List<Action> = listOf(),
    var endpointList: List<Action> = listOf()
)
