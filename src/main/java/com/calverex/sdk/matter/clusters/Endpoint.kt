/*
 * Describes one endpoint's role flags, basic info, device types, actions, clusters and tags, using
 * mutable and mostly nullable fields.
 */
package com.calverex.sdk.matter.clusters

data class Endpoint(
    var id: Long = 0,
    var rootNode: Boolean = false,
    var bridgedNode: Boolean = false,
    var aggregator: Boolean = false,
    var basicInfo: BasicInfo? = null,
    var powerSource: Boolean = false,
    var partsList: MutableList<Int>?,
    var deviceType: Int? = null,
    var deviceTypes: MutableList<Int>? = null,
    var networkType: Int? = null,
    var actions: Actions? = null,
    var clusters: MutableList<Cluster>? = null,
    var tagList: MutableList<Tag>? = null,
) {
    /**
     * Gives a no-argument form, since partsList has no default; it passes id 0, false flags and
     * null elsewhere.
     */
    constructor() : this(0, false, false, false, null, false, null, null, null, null, null)
}
