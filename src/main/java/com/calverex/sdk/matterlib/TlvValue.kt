package com.calverex.sdk.matterlib

/**
 * A TLV value: its element type, its payload bytes and the plain value it holds.
 */
abstract class TlvValue {
    abstract val type: TlvElement

    /**
     * The payload, kept apart from the element type held in type.
     */
    abstract fun toBytes(): ByteArray

    abstract fun toBoxed(): Any
}
