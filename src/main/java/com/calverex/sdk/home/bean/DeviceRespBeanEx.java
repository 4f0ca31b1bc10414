/*
 * Extends the base device response with a schema id, hotspot name, security key and factory-reset
 * flag, and copies these into a caller-supplied status map through updateMeta. When the device
 * carries no schema id of its own, updateMeta looks up this device's product in a
 * ThingLocalDeviceListDataBean and uses the product's schema id instead.
 */
package com.calverex.sdk.home.bean;

import com.calverex.smart.interior.device.bean.DeviceRespBean;

import java.util.Map;

public class DeviceRespBeanEx extends DeviceRespBean {

    private String schemaId;
    private String hotspotName;
    private String secKey;
    private boolean resetFactory;

    public String getHotspotName() {
        return hotspotName;
    }

    public String getSchemaId() {
        return schemaId;
    }

    @Override
    public String getSecKey() {
        return secKey;
    }

    public boolean isResetFactory() {
        return resetFactory;
    }

    public void setHotspotName(String hotspotName) {
        this.hotspotName = hotspotName;
    }

    public void setResetFactory(boolean resetFactory) {
        this.resetFactory = resetFactory;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    @Override
    public void setSecKey(String secKey) {
        this.secKey = secKey;
    }

    /**
     * Writes the hotspot name, schema id, security key and reset flag into the map, plus
     * isSupportDirectlyDevice set to true, replacing any values already under those keys. The
     * schemaId key is left out entirely when this bean has no schema id and no product matches.
     * dataBean must be non-null whenever this bean's schemaId is null, because it is then
     * dereferenced.
     */
    public void updateMeta(Map<String, Object> deviceStatMap,
        ThingLocalDeviceListDataBean dataBean) {
        deviceStatMap.put("isSupportDirectlyDevice", true);
        deviceStatMap.put("hotspotName", hotspotName);
        // The device's own schema id wins, and the product list is consulted only when it is null.
        // For example, schemaId "s1" is written as is, even if the product's id differs.
        if (this.schemaId == null) {
            final ProductBeanEx product = dataBean.getProduct(getProductId());
            if (product != null) {
                deviceStatMap.put("schemaId", product.getSchemaId());
            }
        } else {
            deviceStatMap.put("schemaId", this.schemaId);
        }
        deviceStatMap.put("secKey", this.secKey);
        deviceStatMap.put("resetFactory", this.resetFactory);
    }
}
