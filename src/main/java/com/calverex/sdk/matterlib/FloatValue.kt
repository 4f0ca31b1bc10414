/*
 * Float TLV value whose payload is its raw IEEE-754 bits written as 4 bytes.
 */
package com.calverex.sdk.matterlib

data class FloatValue(val value: Float) : TlvValue() {

    override val type: FloatType
        get() = FloatType()

    override fun toBytes(): ByteArray = TlvWriter.write(value.toBits(), 4)

    override fun toBoxed(): Float = value
}
