package com.calverex.smart.android.device.bean;

/**
 * One data point of a product's schema: its id and code, how it may be used (mode), its type
 * ("bool", "enum", "value", "string", "bitmap", or "raw" / "obj" for raw data), and the
 * type's property as JSON text (range, min, max, scale...).
 */
public class SchemaBean {
    public String id;
    public String code;
    public String name;
    public String mode;
    public String type;
    /**
     * A boxed Boolean, so null means unset. It has no getter; read the field.
     */
    public Boolean passive;
    /**
     * JSON text. For "value" it has the fields of ValueSchemaBean; for "string", those of
     * StringSchemaBean.
     */
    public String property;
    public String schemaType;
    public String iconname;
    public String extContent;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getMode() {
        return mode;
    }

    public String getType() {
        return type;
    }

    public String getProperty() {
        return property;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public String getIconname() {
        return iconname;
    }
}
