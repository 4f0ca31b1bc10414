package com.calverex.smart.dp.parser.bean;

/**
 * Mutable schema extension entry made of a numeric id and an input type string, with plain getters
 * and setters.
 */
public class SchemaExt {

    private int     id;
    private String  inputType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }
}
