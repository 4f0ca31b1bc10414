/*
 * Describes a property attached to a condition entry: identifiers, mode, type and display strings,
 * a passive flag, and one nested ConditionInnerProperty. Plain accessors read and write each field
 * directly.
 */
package com.calverex.smart.scene.model.condition;

import java.io.Serializable;

public class ConditionOuterProperty implements Serializable {

    private String code;
    /**
     * Four fields, extContent, iconname, passive and schemaType, are public while the rest are
     * private. Code can write these four either directly or through the setters, and both paths
     * change the same field.
     */
    public String extContent;
    public String iconname;
    private String id;
    private String mode;
    private String name;
    private ConditionInnerProperty property;
    /**
     * Boxed Boolean, so it can be null as well as true or false; unboxing a null value throws
     * NullPointerException.
     */
    public Boolean passive;
    public String schemaType;
    private String type;


    public String getCode() {
        return code;
    }

    public String getExtContent() {
        return extContent;
    }

    public String getIconname() {
        return iconname;
    }

    public String getId() {
        return id;
    }

    public String getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public Boolean getPassive() {
        return passive;
    }

    public ConditionInnerProperty getProperty() {
        return property;
    }

    public String getSchemaType() {
        return schemaType;
    }

    public String getType() {
        return type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExtContent(String extContent) {
        this.extContent = extContent;
    }

    public void setIconname(String iconname) {
        this.iconname = iconname;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassive(Boolean passive) {
        this.passive = passive;
    }

    public void setProperty(ConditionInnerProperty property) {
        this.property = property;
    }

    public void setSchemaType(String schemaType) {
        this.schemaType = schemaType;
    }

    public void setType(String type) {
        this.type = type;
    }
}
