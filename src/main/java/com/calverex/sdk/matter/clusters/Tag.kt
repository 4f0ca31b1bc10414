package com.calverex.sdk.matter.clusters

/**
 * A semantic tag of an endpoint (Descriptor cluster TagList entry).
 */
data class Tag(
    var mfgCode: Int? = null,
    var namespaceId: Int = 0,
    var tag: Int = 0,
    var label: String? = null,
)
