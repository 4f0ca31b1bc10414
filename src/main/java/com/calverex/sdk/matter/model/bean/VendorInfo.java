package com.calverex.sdk.matter.model.bean;

/**
 * A Matter vendor id and its name.
 */
public class VendorInfo {
    public int vendorId;
    public String name;
}
