/*
 * Groups Int lists by string key for root, aggregator and bridged roles, and maps string keys to
 * endpoints.
 */
package com.calverex.sdk.matter.clusters

data class EndpointRelation(
    var root: Map<String, List<Int>> = mutableMapOf(),
    var aggregators: Map<String, List<Int>> = mutableMapOf(),
    var bridgedNodes: Map<String, List<Int>> = mutableMapOf(),
    var endpointMap: MutableMap<String, Endpoint> = mutableMapOf()
)
