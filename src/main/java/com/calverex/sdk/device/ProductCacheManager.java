/*
 * Holds product data in memory for the rest of the device package. Product beans and thing-model
 * JSON are keyed by id plus version, while standard configs, references and panel info are keyed
 * by product id. All callers share one instance through getInstance. Every map is concurrent, so
 * readers and the package-private put methods may run on different threads. A put overwrites any
 * entry with the same key, and clearPanelInfos is the only step here that empties a map.
 */
package com.calverex.sdk.device;

import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductPanelInfoBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The products the app knows: each version by its key, and per product id its standard config
 * and reference.
 */
public final class ProductCacheManager {

    private static final ProductCacheManager INSTANCE = new ProductCacheManager();

    /**
     * ConcurrentHashMap rejects null keys and values. The getters therefore check for a null id
     * first, and the put methods need non-null ids and beans.
     */
    private final Map<String, ProductBean> products = new ConcurrentHashMap<>();
    private final Map<String, ProductStandardConfig> standardConfigs = new ConcurrentHashMap<>();
    private final Map<String, ProductRefBean> productRefs = new ConcurrentHashMap<>();
    private final Map<String, ProductPanelInfoBean> panelInfos = new ConcurrentHashMap<>();
    private final Map<String, String> thingModels = new ConcurrentHashMap<>();

    private ProductCacheManager() {
    }

    public static ProductCacheManager getInstance() {
        return INSTANCE;
    }

    /**
     * Joins id and version with an underscore: id p1 and version 2.0 give p1_2.0. A null part
     * becomes the text null.
     */
    public static String getProductKey(String productId, String productVer) {
        return productId + "_" + productVer;
    }

    public ProductBean getProductBean(String productKey) {
        return productKey == null ? null : products.get(productKey);
    }

    /** A product by id whatever its version (the one cached last when several are). */
    public ProductBean getProductBeanById(String productId) {
        ProductBean found = null;
        // A linear scan over every cached version. A null productId matches nothing, because
        // equals on a non-null id returns false.
        for (ProductBean product : products.values()) {
            if (product.getId() != null && product.getId().equals(productId)) {
                found = product;
            }
        }
        return found;
    }

    void addProductList(List<ProductBean> list) {
        for (ProductBean product : list) {
            products.put(getProductKey(product.getId(), product.getProductVer()), product);
        }
    }

    ProductStandardConfig getStandardProductConfig(String productId) {
        return productId == null ? null : standardConfigs.get(productId);
    }

    void putStandardProductConfig(List<ProductStandardConfig> list) {
        for (ProductStandardConfig config : list) {
            standardConfigs.put(config.getProductId(), config);
        }
    }

    ProductRefBean getProductRefBean(String productId) {
        return productId == null ? null : productRefs.get(productId);
    }

    void putProductRefList(List<ProductRefBean> list) {
        for (ProductRefBean ref : list) {
            productRefs.put(ref.getProductId(), ref);
        }
    }

    List<ProductRefBean> getProductRefList() {
        // Returns a copy, so callers may change the list without touching the cache.
        return new ArrayList<>(productRefs.values());
    }

    List<ProductStandardConfig> getStandardProductConfigList() {
        return new ArrayList<>(standardConfigs.values());
    }

    ProductPanelInfoBean getPanelInfo(String productId) {
        return productId == null ? null : panelInfos.get(productId);
    }

    /**
     * Replaces any panel info already held for this product.
     */
    void putPanelInfo(String productId, ProductPanelInfoBean bean) {
        panelInfos.put(productId, bean);
    }

    void clearPanelInfos() {
        panelInfos.clear();
    }

    /** The thing model (JSON) of a product version, null if not loaded. */
    public String getThingModel(String productId, String productVer) {
        return thingModels.get(getProductKey(productId, productVer));
    }

    void putThingModel(String productId, String productVer, String model) {
        thingModels.put(getProductKey(productId, productVer), model);
    }
}
