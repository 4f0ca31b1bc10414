/*
 * Collects product references, device business properties, product standard configs and a relation
 * string for a secondary list. The two add methods let callers append batches incrementally, while
 * the setters replace a list outright, so mixing the two decides whose list later appends write
 * into.
 */
package com.calverex.sdk.home.bean;

import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;

import java.util.ArrayList;
import java.util.List;

public class ThingSecondaryListDataBean {
    private List<ProductRefBean> productRefBeans;
    private List<DeviceBizPropBean> deviceBizPropBeans;
    private List<ProductStandardConfig> productStandardConfigs;
    private String relation;

    /**
     * Ignores null or empty input. On the first non-empty batch, it copies the batch into a new
     * ArrayList so the caller's list is not shared; later batches are appended in order with no
     * duplicate check. For example, adding [a, b] and then [c] yields [a, b, c]. If the current
     * list came from setProductStandardConfigs, addAll writes into that caller-owned list instead.
     */
    public void addProductConfig(List<ProductStandardConfig> productStandardConfigs) {
        if (productStandardConfigs == null || productStandardConfigs.isEmpty()) {
            return;
        }
        if (this.productStandardConfigs == null) {
            this.productStandardConfigs = new ArrayList<ProductStandardConfig>(productStandardConfigs);
        } else {
            this.productStandardConfigs.addAll(productStandardConfigs);
        }
    }

    /**
     * Follows the same rules as addProductConfig for productRefBeans: null or empty input is
     * skipped, the first batch is copied, later batches are appended without de-duplication, and a
     * list installed by setProductRefBeans is appended to in place.
     */
    public void addProductRef(List<ProductRefBean> productRefs) {
        if (productRefs == null || productRefs.isEmpty()) {
            return;
        }
        if (productRefBeans == null) {
            productRefBeans = new ArrayList<>(productRefs);
        } else {
            productRefBeans.addAll(productRefs);
        }
    }

    public List<DeviceBizPropBean> getDeviceBizPropBeans() {
        return deviceBizPropBeans;
    }

    public List<ProductRefBean> getProductRefBeans() {
        return productRefBeans;
    }

    public List<ProductStandardConfig> getProductStandardConfigs() {
        return productStandardConfigs;
    }

    public String getRelation() {
        return relation;
    }

    public void setDeviceBizPropBeans(List<DeviceBizPropBean> deviceBizPropBeans) {
        this.deviceBizPropBeans = deviceBizPropBeans;
    }

    public void setProductRefBeans(List<ProductRefBean> productRefBeans) {
        this.productRefBeans = productRefBeans;
    }

    public void setProductStandardConfigs(List<ProductStandardConfig> productStandardConfigs) {
        this.productStandardConfigs = productStandardConfigs;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }
}
