/*
 * Holds one optional QR code field as mutable values that are set one by one through setters.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.smart.sdk.enums.OptionalQRCodeInfoTypeEnum;

/**
 * An optional field of a Matter QR code: its tag, type and string or integer value.
 */
public class MatterQrCodeInfo {
    private int tag;
    private OptionalQRCodeInfoTypeEnum type;
    /**
     * data carries a string value and intDataValue an integer one. Nothing here ties either to the
     * type, so reading the one that was never set gives null or 0.
     */
    private String data;
    private int intDataValue;

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public OptionalQRCodeInfoTypeEnum getType() {
        return type;
    }

    public void setType(OptionalQRCodeInfoTypeEnum type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getIntDataValue() {
        return intDataValue;
    }

    public void setIntDataValue(int intDataValue) {
        this.intDataValue = intDataValue;
    }
}
