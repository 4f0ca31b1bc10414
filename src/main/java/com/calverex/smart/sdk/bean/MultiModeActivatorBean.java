package com.calverex.smart.sdk.bean;

import com.calverex.smart.android.ble.api.ScanDeviceBean;

/**
 * One device being paired in multi-mode (Bluetooth and Wi-Fi): what its scan gave and the
 * pairing token.
 */
public class MultiModeActivatorBean extends BaseActivatorBean {
    public String devId;
    public String token;
    public int deviceType;
    public String uuid;
    public String productId;
    public String mac;
    public String address;
    /**
     * The only field with accessors; the others are public and set directly. Null until
     * setScanDeviceBean runs.
     */
    private ScanDeviceBean scanDeviceBean;

    public ScanDeviceBean getScanDeviceBean() {
        return scanDeviceBean;
    }

    public void setScanDeviceBean(ScanDeviceBean scanDeviceBean) {
        this.scanDeviceBean = scanDeviceBean;
    }
}
