/*
 * Pairs a device's data points with the multi-control groups that use them, in the shape
 * getDeviceDpLinkRelation reports. Both lists hold whatever was set and may be null.
 */
package com.calverex.smart.android.device.bean;

import java.util.List;

/**
 * A device's data points and the multi-control groups they are linked in.
 */
public class DeviceMultiControlRelationBean {
    private List<DeviceDpInfoBean> datapoints;
    /**
     * Each group lists its own member data points in groupDetail.
     */
    private List<MultiControlBean> mcGroups;

    public List<DeviceDpInfoBean> getDatapoints() {
        return datapoints;
    }

    public void setDatapoints(List<DeviceDpInfoBean> datapoints) {
        this.datapoints = datapoints;
    }

    public List<MultiControlBean> getMcGroups() {
        return mcGroups;
    }

    public void setMcGroups(List<MultiControlBean> mcGroups) {
        this.mcGroups = mcGroups;
    }
}
