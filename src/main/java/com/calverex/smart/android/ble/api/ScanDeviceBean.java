package com.calverex.smart.android.ble.api;

/**
 * A device seen in a Bluetooth scan.
 */
public class ScanDeviceBean {
    private String productId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
