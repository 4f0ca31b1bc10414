/*
 * Immutable record linking a numeric space id to a SigMeshBean and a set of device id strings.
 */
package com.calverex.sdk.yu.bean

import com.calverex.smart.sdk.bean.SigMeshBean

data class SpaceInfo(
    val spaceId: Long,
    val meshBean: SigMeshBean,
    val devIds: Set<String>
)
