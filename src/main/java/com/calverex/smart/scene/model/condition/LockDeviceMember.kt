/*
 * A lock member entry: optional avatar and name, an id and a checked flag.
 */
package com.calverex.smart.scene.model.condition

data class LockDeviceMember(
    val memberAvatar: String?,
    val memberName: String?,
    val memberId: Long,
    val checked: Boolean
)
