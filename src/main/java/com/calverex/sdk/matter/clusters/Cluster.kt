/*
 * Holds one cluster's id, feature bits, string-keyed attribute values, and its accepted command,
 * event and attribute id lists.
 */
package com.calverex.sdk.matter.clusters

data class Cluster constructor(
    var id: Long = -1,
    var featureMap: Long = 0,
    var attributeValueMap: Map<String, Any?> = emptyMap(),
    var acceptedCommandList: List<Long> = emptyList(),
    var eventList: List<Long> = emptyList(),
    var attributeList: List<Long> = emptyList(),
)
