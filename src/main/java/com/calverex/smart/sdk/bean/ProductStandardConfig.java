package com.calverex.smart.sdk.bean;

import java.util.List;
import java.util.Map;

/**
 * How a product's data points map onto standard functions.
 */
public class ProductStandardConfig {
    /**
     * Public and also behind accessors; both reach the same field.
     */
    public String productId;
    /**
     * Null until set, not empty.
     */
    private List<FunctionSchemaBean> functionSchemaList;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public List<FunctionSchemaBean> getFunctionSchemaList() {
        return functionSchemaList;
    }

    public void setFunctionSchemaList(List<FunctionSchemaBean> functionSchemaList) {
        this.functionSchemaList = functionSchemaList;
    }

    /**
     * One standard function: its code, and how a value becomes the product's own data points
     * (strategyValue, a template where "$" stands for the value, and the dp ids its keys map to).
     */
    public static class FunctionSchemaBean {
        private String standardCode;
        private String strategyCode;
        private String strategyValue;
        /**
         * get returns null for an unmapped key, and unboxing that into an int throws
         * NullPointerException.
         */
        private Map<String, Integer> relationDpIdMaps;

        public String getStandardCode() {
            return standardCode;
        }

        public void setStandardCode(String standardCode) {
            this.standardCode = standardCode;
        }

        public String getStrategyCode() {
            return strategyCode;
        }

        public void setStrategyCode(String strategyCode) {
            this.strategyCode = strategyCode;
        }

        public String getStrategyValue() {
            return strategyValue;
        }

        public void setStrategyValue(String strategyValue) {
            this.strategyValue = strategyValue;
        }

        public Map<String, Integer> getRelationDpIdMaps() {
            return relationDpIdMaps;
        }

        public void setRelationDpIdMaps(Map<String, Integer> relationDpIdMaps) {
            this.relationDpIdMaps = relationDpIdMaps;
        }
    }
}
