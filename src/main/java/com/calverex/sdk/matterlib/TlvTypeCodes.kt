/*
 * Named byte constants for TLV element type codes, plus a mapping from a value's byte width to a
 * size code.
 */
package com.calverex.sdk.matterlib

object TlvTypeCodes {

    const val elementType8: Byte = 8
    const val elementType9: Byte = 9
    const val elementType10: Byte = 10
    const val elementType11: Byte = 11
    const val elementType12: Byte = 12
    const val elementType4: Byte = 4
    const val elementType16: Byte = 16
    const val elementType20: Byte = 20
    const val elementType21: Byte = 21
    const val elementType22: Byte = 22
    const val elementType23: Byte = 23
    const val elementType24: Byte = 24
    const val elementType28: Byte = 28
    const val elementType31: Byte = 31
    const val elementType0: Byte = 0

    fun sizeToCode(size: Short): Byte = sizeToIndex(size)

    /**
     * Only widths 1, 2, 4 and 8 are accepted and map to 0 to 3, the base-2 log of the width. Any
     * other width throws IllegalStateException. sizeToCode just delegates here.
     */
    fun sizeToIndex(size: Short): Byte = when(size.toInt()) {
        1 -> 0
        2 -> 1
        4 -> 2
        8 -> 3
        else -> throw IllegalStateException("Unexpected size $size")
    }
}
