package com.calverex.sdk.ble.core.bean;

import java.util.List;

/**
 * One data point to send: id, value, and its schema's type ("obj"/"raw"), schema type and enum range.
 */
public class DpRule {
    /**
     * Plain fields with no checks; the sender reads them as given.
     */
    public int dpId;
    public Object dpValue;
    public String type;
    public String schemaType;
    public List<String> enumRange;
}
