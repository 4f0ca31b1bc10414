/*
 * Holds a product's configuration as the cloud returns it, keyed by productId. Fields start null
 * or zero and are filled through the setters, which keep the given objects rather than copying
 * them.
 */
package com.calverex.smart.home.sdk.bean;

import com.calverex.smart.sdk.bean.ProductStandardConfig;

import java.util.Map;

/**
 * What the cloud says of a product beside its schema: its config metas and standard config.
 */
public class ProductRefBean {
    private String productId;
    /**
     * Values are untyped Objects, so a reader must check or cast each one to the type it expects.
     */
    private Map<String, Object> configMetas;
    private ProductStandardConfig standardConfig;
    /**
     * A long that stays zero until setResptime is called, so a zero cannot be told apart from a
     * value never set.
     */
    private long resptime;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Map<String, Object> getConfigMetas() {
        return configMetas;
    }

    public void setConfigMetas(Map<String, Object> configMetas) {
        this.configMetas = configMetas;
    }

    public ProductStandardConfig getStandardConfig() {
        return standardConfig;
    }

    public void setStandardConfig(ProductStandardConfig standardConfig) {
        this.standardConfig = standardConfig;
    }

    public long getResptime() {
        return resptime;
    }

    public void setResptime(long resptime) {
        this.resptime = resptime;
    }
}
