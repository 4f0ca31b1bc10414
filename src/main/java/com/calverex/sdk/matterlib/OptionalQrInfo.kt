/*
 * Mutable holder for one optional onboarding entry: a tag, an info type and a string or integer
 * value. Equality and hashCode both cover all four fields, so changing any field while the object
 * is a hash key breaks lookups.
 */
package com.calverex.sdk.matterlib

import matter.onboardingpayload.OptionalQRCodeInfoType

open class OptionalQrInfo {
    var tag: Int = 0

    var infoType: OptionalQRCodeInfoType = OptionalQRCodeInfoType.TYPE_UNKNOWN
    var stringValue: String? = null
    var intValue: Int = 0

    open override fun equals(other: Any?): Boolean {
        return this === other || other is OptionalQrInfo
                && tag == other.tag && infoType == other.infoType
                && stringValue == other.stringValue && intValue == other.intValue
    }

    open override fun hashCode(): Int {
        var result = tag
        result = 31 * result + infoType.hashCode()
        result = 31 * result + (stringValue?.hashCode() ?: 0)
        result = 31 * result + intValue
        return result
    }
}
