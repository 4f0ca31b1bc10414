package com.calverex.smart.sdk.bean;

/**
 * A Thread network a gateway runs: its operational dataset, extended PAN id and whether the cloud
 * has it bound.
 */
public class ThreadNetworkInfoBean {
    private String dataSet;
    private String extendedPanId;
    /**
     * False until set, so a bean whose cloud state was never filled reads as unbound.
     */
    private boolean cloudBind;

    public String getDataSet() {
        return dataSet;
    }

    public void setDataSet(String dataSet) {
        this.dataSet = dataSet;
    }

    public String getExtendedPanId() {
        return extendedPanId;
    }

    public void setExtendedPanId(String extendedPanId) {
        this.extendedPanId = extendedPanId;
    }

    public boolean isCloudBind() {
        return cloudBind;
    }

    public void setCloudBind(boolean cloudBind) {
        this.cloudBind = cloudBind;
    }
}
