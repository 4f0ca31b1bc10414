/*
 * Groups device, product, product-extension and standard-config lists from one local device-list
 * load. getProduct resolves a product id against productList, which DeviceRespBeanEx.updateMeta
 * relies on when a device lacks its own schema id.
 */
package com.calverex.sdk.home.bean;

import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;

import java.util.List;

public class ThingLocalDeviceListDataBean {

    private List<DeviceRespBeanEx> deviceList;
    private List<ProductBeanEx> productList;
    private List<ProductRefBean> productExtList;
    private List<ProductStandardConfig> productStandardConfigs;

    public List<DeviceRespBeanEx> getDeviceList() {
        return deviceList;
    }

    /**
     * Scans productList in order and returns the first product whose id equals productId, so with
     * duplicate ids the earlier entry wins. A null productId returns null without scanning, and so
     * does a missing match; a product with a null id simply never matches. productList must be set
     * before any non-null lookup.
     */
    public ProductBeanEx getProduct(String productId) {
        if (productId == null) {
            return null;
        }
        for(ProductBeanEx product: productList) {
            if (productId.equals(product.getId())) {
                return product;
            }
        }
        return null;
    }

    public List<ProductRefBean> getProductExtList() {
        return productExtList;
    }

    public List<ProductBeanEx> getProductList() {
        return productList;
    }

    public List<ProductStandardConfig> getProductStandardConfigs() {
        return productStandardConfigs;
    }

    public void setDeviceList(List<DeviceRespBeanEx> deviceList) {
        this.deviceList = deviceList;
    }

    public void setProductExtList(List<ProductRefBean> productExtList) {
        this.productExtList = productExtList;
    }

    public void setProductList(List<ProductBeanEx> productList) {
        this.productList = productList;
    }

    public void setProductStandardConfigs(List<ProductStandardConfig> productStandardConfigs) {
        this.productStandardConfigs = productStandardConfigs;
    }
}
