package com.calverex.smart.android.device.enums;

/**
 * The type of a data point that carries data rather than a schema type.
 */
public enum DataTypeEnum {
    RAW("raw"),
    OBJ("obj");

    /**
     * Lower case, matching SchemaBean.type text.
     */
    private final String type;

    DataTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
