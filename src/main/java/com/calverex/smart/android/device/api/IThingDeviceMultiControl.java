/*
 * Callback-based multi-control operations: switching the feature on or off for a home, and listing
 * a home's eligible devices. They also cover reading a device's data points and the groups they
 * belong to, looking up one data point's link, and saving a group. Every method returns void and
 * delivers its result through the given callback. Switch operations report a Boolean, and saves
 * report the saved group.
 */
package com.calverex.smart.android.device.api;

import com.calverex.smart.android.device.bean.DeviceDpInfoBean;
import com.calverex.smart.android.device.bean.DeviceMultiControlRelationBean;
import com.calverex.smart.android.device.bean.MultiControlBean;
import com.calverex.smart.android.device.bean.MultiControlDevInfoBean;
import com.calverex.smart.android.device.bean.MultiControlLinkBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;

import java.util.ArrayList;

/**
 * Multi-control linkage between devices' data points.
 */
public interface IThingDeviceMultiControl {
    void disableMultiControl(long homeId, IThingResultCallback<Boolean> callback);

    void enableMultiControl(long homeId, IThingResultCallback<Boolean> callback);

    void getDeviceDpInfoList(String devId, IThingDataCallback<ArrayList<DeviceDpInfoBean>> callback);

    void getDeviceDpLinkRelation(String devId, IThingDataCallback<DeviceMultiControlRelationBean> callback);

    void getMultiControlDeviceList(long homeId, IThingDataCallback<ArrayList<MultiControlDevInfoBean>> callback);

    /**
     * dpId is text, matching DeviceDpInfoBean's dpId.
     */
    void queryLinkInfoByDp(String devId, String dpId, IThingDataCallback<MultiControlLinkBean> callback);

    void saveDeviceMultiControl(long homeId, MultiControlBean multiControlBean, IThingResultCallback<MultiControlBean> callback);

    /**
     * Takes the groups as text instead of a MultiControlBean; both overloads report the result as
     * a MultiControlBean.
     */
    void saveDeviceMultiControl(long homeId, String multiControls, IThingResultCallback<MultiControlBean> callback);
}
