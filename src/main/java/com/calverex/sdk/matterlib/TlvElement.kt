package com.calverex.sdk.matterlib

/**
 * A TLV element type: its control-byte code, the width of its length field (0 for none) and its
 * value when the type alone carries it (booleans).
 */
open class TlvElement(val code: Int, val lengthSize: Int, val value: Any?) {
    /**
     * Open so a subclass may give another byte; by default it is the code, such as 9 for true.
     */
    open val elementType: Byte
        get() = code.toByte()
}

/** Boolean: the value is in the type code (8 false, 9 true), no payload. */
class BooleanType(value: Boolean) : TlvElement(if (value) 9 else 8, 0, value)

/** Single-precision float: code 10, 4 payload bytes. */
class FloatType : TlvElement(10, 0, null)
