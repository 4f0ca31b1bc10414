package com.calverex.smart.sdk.enums;

/**
 * The value type of an optional QR-code field.
 */
public enum OptionalQRCodeInfoTypeEnum {
    TYPE_UNKNOWN, TYPE_STRING, TYPE_INT32, TYPE_INT64, TYPE_UINT32, TYPE_UINT64;

    public static OptionalQRCodeInfoTypeEnum to(int ordinal) {
        // Throws ArrayIndexOutOfBoundsException for a negative ordinal or one above 5.
        return values()[ordinal];
    }
}
