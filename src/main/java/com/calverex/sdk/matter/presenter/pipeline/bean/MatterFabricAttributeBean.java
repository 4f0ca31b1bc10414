package com.calverex.sdk.matter.presenter.pipeline.bean;

import com.calverex.smart.sdk.bean.OperationalFabricInfo;

import java.util.List;

/**
 * A device's multi-admin state read from its attributes: commissioning window, Wi-Fi SSID, fabrics
 * supported and used, whether it is multi-mode, this app's fabric index, vendor and product ids, the
 * fabric list and this app's fabric.
 */
public class MatterFabricAttributeBean {
    private boolean windowStatus;
    private String ssidName;
    private int supportedFabrics;
    private int supportedFabricsUsed;
    private boolean multiModeDev;
    private Integer currentFabricIndex;
    private int currentProductId;
    private int currentDevVendorId;
    private List<OperationalFabricInfo> fabricInfoList;
    private OperationalFabricInfo operationalFabricInfo;

    public boolean isWindowStatus() {
        return windowStatus;
    }

    public void setWindowStatus(boolean windowStatus) {
        this.windowStatus = windowStatus;
    }

    public String getSsidName() {
        return ssidName;
    }

    public void setSsidName(String ssidName) {
        this.ssidName = ssidName;
    }

    public int getSupportedFabrics() {
        return supportedFabrics;
    }

    public void setSupportedFabrics(int supportedFabrics) {
        this.supportedFabrics = supportedFabrics;
    }

    public int getSupportedFabricsUsed() {
        return supportedFabricsUsed;
    }

    public void setSupportedFabricsUsed(int supportedFabricsUsed) {
        this.supportedFabricsUsed = supportedFabricsUsed;
    }

    public boolean isMultiModeDev() {
        return multiModeDev;
    }

    public void setMultiModeDev(boolean multiModeDev) {
        this.multiModeDev = multiModeDev;
    }

    public Integer getCurrentFabricIndex() {
        return currentFabricIndex;
    }

    public void setCurrentFabricIndex(Integer currentFabricIndex) {
        this.currentFabricIndex = currentFabricIndex;
    }

    public int getCurrentProductId() {
        return currentProductId;
    }

    public void setCurrentProductId(int currentProductId) {
        this.currentProductId = currentProductId;
    }

    public int getCurrentDevVendorId() {
        return currentDevVendorId;
    }

    public void setCurrentDevVendorId(int currentDevVendorId) {
        this.currentDevVendorId = currentDevVendorId;
    }

    public List<OperationalFabricInfo> getFabricInfoList() {
        return fabricInfoList;
    }

    public void setFabricInfoList(List<OperationalFabricInfo> fabricInfoList) {
        this.fabricInfoList = fabricInfoList;
    }

    public OperationalFabricInfo getOperationalFabricInfo() {
        return operationalFabricInfo;
    }

    public void setOperationalFabricInfo(OperationalFabricInfo operationalFabricInfo) {
        this.operationalFabricInfo = operationalFabricInfo;
    }
}
