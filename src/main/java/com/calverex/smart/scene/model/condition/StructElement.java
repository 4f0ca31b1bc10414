/*
 * Bundles a name, an operators string and a range of untyped nested lists; this is the type of
 * each value in ConditionItemDetail.structElementJson. The range list is stored and returned by
 * reference, without copying.
 */
package com.calverex.smart.scene.model.condition;

import java.io.Serializable;
import java.util.List;

public class StructElement implements Serializable {
    private String name;
    private String operators;
    private List<List<Object>> range;

    public String getName() {
        return name;
    }

    public String getOperators() {
        return operators;
    }

    public List<List<Object>> getRange() {
        return range;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public void setRange(List<List<Object>> range) {
        this.range = range;
    }
}
