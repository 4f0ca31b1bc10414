package com.calverex.smart.home.sdk.bean;

/**
 * The product a device being paired belongs to, as the cloud gives it.
 */
public class ConfigProductInfoBean {
    /**
     * Both fields stay null until set.
     */
    private String productId;
    private String name;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
