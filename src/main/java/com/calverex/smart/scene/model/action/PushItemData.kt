/*
 * Holds one push option's type and checked state; its nullable strings default to empty, not null.
 */
package com.calverex.smart.scene.model.action

import com.calverex.smart.scene.model.constant.PushType

data class PushItemData(
    val pushType:PushType,
    val checked: Boolean = false,
    val shopUrl: String? = "",
    val lastTimes: Long = 0,
    val unableTip: String? = "",
    val contacts:String? = ""
)
