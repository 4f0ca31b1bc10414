/*
 * Joins one product version's identity to its schema and shortcut, each held as a separate mutable
 * object set through setters. SchemaInfo, nested inside, holds the data-point schema map and an
 * extension string. A data point's schema is reached through getSchemaInfo().getSchemaMap(), and
 * either step returns null if it was never set, so callers must check both.
 */
package com.calverex.smart.sdk.bean;

import com.calverex.smart.android.device.bean.SchemaBean;

import java.util.Map;

/**
 * A product, one version of it: its category, its data-point schema keyed by dp id, and what its
 * panel shows at a glance.
 */
public class ProductBean {
    private String id;
    private String productVer;
    private String category;
    private SchemaInfo schemaInfo;
    private ShortCutBean shortcut;
    /**
     * Stored as given; this class never reads or compares it.
     */
    private long resptime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProductVer() {
        return productVer;
    }

    public void setProductVer(String productVer) {
        this.productVer = productVer;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public SchemaInfo getSchemaInfo() {
        return schemaInfo;
    }

    public void setSchemaInfo(SchemaInfo schemaInfo) {
        this.schemaInfo = schemaInfo;
    }

    public ShortCutBean getShortcut() {
        return shortcut;
    }

    public void setShortcut(ShortCutBean shortcut) {
        this.shortcut = shortcut;
    }

    public long getResptime() {
        return resptime;
    }

    public void setResptime(long resptime) {
        this.resptime = resptime;
    }

    public static class SchemaInfo {
        /**
         * Keys are dp ids held as strings, so dp 1 is looked up as "1", not as an integer.
         */
        private Map<String, SchemaBean> schemaMap;
        /**
         * Kept as one raw string; nothing here parses it.
         */
        private String schemaExt;

        public Map<String, SchemaBean> getSchemaMap() {
            return schemaMap;
        }

        public void setSchemaMap(Map<String, SchemaBean> schemaMap) {
            this.schemaMap = schemaMap;
        }

        public String getSchemaExt() {
            return schemaExt;
        }

        public void setSchemaExt(String schemaExt) {
            this.schemaExt = schemaExt;
        }
    }
}
