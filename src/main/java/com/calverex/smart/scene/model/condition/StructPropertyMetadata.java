/*
 * Pairs an int id with a TypeSpec that describes a value's type name and unit, its min, max, step
 * and scale, its maximum length, and a list of range strings. Every member is a plain accessor
 * with no validation, so nothing here checks that min does not exceed max.
 */
package com.calverex.smart.scene.model.condition;

import java.io.Serializable;
import java.util.List;

public class StructPropertyMetadata implements Serializable {
    private int id;
    private TypeSpec typeSpec;

    public int getId() {
        return id;
    }

    public TypeSpec getTypeSpec() {
        return typeSpec;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTypeSpec(TypeSpec typeSpec) {
        this.typeSpec = typeSpec;
    }

    /**
     * Static nested class, so a TypeSpec can be built with new StructPropertyMetadata.TypeSpec()
     * without an outer instance.
     */
    public static class TypeSpec implements Serializable {
        /**
         * The five int fields read 0 until set, so an absent max and an explicit max of 0 look the
         * same; the range list stays null instead.
         */
        private int min;
        private int max;
        private int scale;
        private String type;
        private int step;
        private int maxlen;
        private String unit;
        private List<String> range;

        public int getMax() {
            return max;
        }

        public int getMaxlen() {
            return maxlen;
        }

        public int getMin() {
            return min;
        }

        public List<String> getRange() {
            return range;
        }

        public int getScale() {
            return scale;
        }

        public int getStep() {
            return step;
        }

        public String getType() {
            return type;
        }

        public String getUnit() {
            return unit;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void setMaxlen(int maxlen) {
            this.maxlen = maxlen;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public void setRange(List<String> range) {
            this.range = range;
        }

        public void setScale(int scale) {
            this.scale = scale;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
