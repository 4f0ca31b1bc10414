/*
 * Carries one product's panel description as plain mutable fields set through setters, with the
 * panel's free-form settings held in a map.
 */
package com.calverex.smart.sdk.bean;

import java.util.Map;

/**
 * A product's panel (its UI) information.
 */
public class ProductPanelInfoBean {
    private String productId;
    private String uiId;
    /**
     * A string, so two versions compare as text unless the reader parses them.
     */
    private String uiVersion;
    private String uiType;
    private String uiName;
    /**
     * Stored and returned by reference with no copy. Edits made through the getter's map are seen
     * by every holder of this bean, and the field stays null until it is set.
     */
    private Map<String, Object> uiConfig;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getUiId() {
        return uiId;
    }

    public void setUiId(String uiId) {
        this.uiId = uiId;
    }

    public String getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(String uiVersion) {
        this.uiVersion = uiVersion;
    }

    public String getUiType() {
        return uiType;
    }

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }

    public String getUiName() {
        return uiName;
    }

    public void setUiName(String uiName) {
        this.uiName = uiName;
    }

    public Map<String, Object> getUiConfig() {
        return uiConfig;
    }

    public void setUiConfig(Map<String, Object> uiConfig) {
        this.uiConfig = uiConfig;
    }
}
