/*
 * Serializable holder of an int id and two strings, inputType and inputStyle, with plain
 * accessors. A new instance has id 0 and null strings until the setters run.
 */
package com.calverex.smart.scene.model.device;

import java.io.Serializable;

public class SchemaExt implements Serializable {
    private int id;
    private String inputType;
    private String inputStyle;

    public int getId() {
        return id;
    }

    public String getInputStyle() {
        return inputStyle;
    }

    public String getInputType() {
        return inputType;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInputStyle(String inputStyle) {
        this.inputStyle = inputStyle;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }
}
