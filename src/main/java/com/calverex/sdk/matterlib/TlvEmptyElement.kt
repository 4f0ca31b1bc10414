/*
 * TLV element built with zero and null constructor arguments whose element type always reports
 * code 23.
 */
package com.calverex.sdk.matterlib

class TlvEmptyElement : TlvElement(0, 0, null) {
    override val elementType: Byte
        get() = TlvTypeCodes.elementType23
}
