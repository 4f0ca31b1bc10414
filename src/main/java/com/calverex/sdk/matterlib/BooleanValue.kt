/*
 * Boolean TLV value carried inside its BooleanType, so toBytes returns no payload bytes.
 */
package com.calverex.sdk.matterlib

data class BooleanValue(val value: Boolean) : TlvValue() {

    override val type: BooleanType
        get() = BooleanType(value)

    override fun toBytes(): ByteArray = byteArrayOf()

    override fun toBoxed(): Boolean = value
}
