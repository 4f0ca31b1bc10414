package com.calverex.sdk.home.bean;

import com.calverex.smart.sdk.bean.ProductBean;

/**
 * A product of the local device list, with the id of its schema.
 */
public class ProductBeanEx extends ProductBean {
    /**
     * Null until set.
     */
    private String schemaId;

    public String getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }
}
