/*
 * Immutable pairing of an ability code string with an open flag.
 */
package com.calverex.sdk.yu.bean

data class AbilityBean(val abilityCode: String, val isOpen: Boolean)
