package com.calverex.smart.dp.parser.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The property of an "enum" data point: the values it may take, in order.
 */
public class EnumSchemaExt {

    private List<String> range = new ArrayList<>();

    public List<String> getRange() {
        return range;
    }

    /**
     * Keeps the given list as it is. Passing null makes getRange return null.
     */
    public void setRange(List<String> range) {
        this.range = range;
    }
}
