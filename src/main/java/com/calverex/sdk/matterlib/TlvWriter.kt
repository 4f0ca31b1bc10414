package com.calverex.sdk.matterlib

/**
 * Writes TLV payloads.
 */
object TlvWriter {
    /**
     * The low [size] bytes of [bits], little endian as TLV writes numbers.
     */
    @JvmStatic
    fun write(bits: Long, size: Int): ByteArray = ByteArray(size) { i -> (bits ushr (8 * i)).toByte() }

    /**
     * Widened first, so a negative Int fills the bytes past the fourth with sign bits. For
     * example, -1 with size 8 gives eight 0xFF.
     */
    @JvmStatic
    fun write(bits: Int, size: Int): ByteArray = write(bits.toLong(), size)
}
