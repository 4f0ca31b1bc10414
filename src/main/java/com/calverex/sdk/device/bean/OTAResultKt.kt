/*
 * Adds helpers for reading OTA results that treat a success holding null data the same as an
 * error.
 */
@file:JvmName("OTAResultKt")

package com.calverex.sdk.device.bean

val OTAResult<*>.succeeded: Boolean
    get() = this is OTAResult.Success && data != null

val <T> OTAResult<T>.data: T?
    get() = (this as? OTAResult.Success<T>)?.data

/**
 * For example, Success(null) successOr 5 returns 5, not null.
 */
infix fun <T> OTAResult<T>.successOr(fallback: T): T =
    if (this is OTAResult.Success && data != null) data else fallback
