/*
 * Gives access to the device business properties of one home: a single bean by device id, or the
 * whole list either through a callback or returned directly.
 */
package com.calverex.smart.home.sdk.api;

import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

import java.util.List;

/**
 * The device business properties of one home.
 */
public interface IThingHomePatch {
    void clear();

    DeviceBizPropBean getDeviceBizProp(String devId);

    /**
     * The callback form delivers the list asynchronously; the no-argument overload below returns
     * it directly.
     */
    void getDeviceBizPropList(IThingResultCallback<List<DeviceBizPropBean>> callback);

    void onDestroy();

    List<DeviceBizPropBean> getDeviceBizPropList();
}
