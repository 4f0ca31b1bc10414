/*
 * Holds one product's cloud file record as plain mutable fields with no checks. needUpgrade is a
 * flag stored as given, not worked out here by comparing latestVersion with anything.
 */
package com.calverex.smart.sdk.bean;

/**
 * A product's DP-engine file in the cloud: product id, name, download URL, size, latest version and
 * whether the cached copy must be replaced.
 */
public class ProductCloudFileBean {
    private String productId;
    private String name;
    private String url;
    /**
     * A long, so sizes beyond the int range fit. The value is stored as given and never checked
     * against what a download actually yields.
     */
    private long size;
    /**
     * A string, so any comparison with a cached version has to be done by whoever reads it.
     */
    private String latestVersion;
    private boolean needUpgrade;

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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public boolean isNeedUpgrade() {
        return needUpgrade;
    }

    public void setNeedUpgrade(boolean needUpgrade) {
        this.needUpgrade = needUpgrade;
    }
}
