/*
 * Wraps the linkage endpoints that read and change multi-control relations between devices as
 * asynchronous calls answered through a ResultListener. Each method builds an ApiParams from a
 * literal endpoint name and version and adds post fields. Methods that take a home id pass it
 * through setGid, then hand the request to the inherited asyncRequest or asyncArrayList with the
 * class the result should be typed as. The class holds no state besides its log tag, so calls do
 * not depend on each other.
 */
package com.calverex.sdk.home;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.device.bean.DeviceDpInfoBean;
import com.calverex.smart.android.device.bean.DeviceMultiControlRelationBean;
import com.calverex.smart.android.device.bean.MultiControlBean;
import com.calverex.smart.android.device.bean.MultiControlDevInfoBean;
import com.calverex.smart.android.device.bean.MultiControlLinkBean;
import com.calverex.smart.android.network.Business;

import java.util.ArrayList;

public class MultiControlBusiness extends Business {
    public static final String TAG = "MultiControlBusiness";

    public void getMultiControlLink(long homeId, String devId, String dpId, Business.ResultListener<MultiControlLinkBean> listener) {
        ApiParams builder = new ApiParams("thing.m.linkage.multi.control.list", "1.0");
        builder.putPostData("devId", devId);
        // dpId arrives as a String but is sent as an int; Integer.parseInt throws
        // NumberFormatException for null or non-numeric text such as 1a, before any request is
        // made.
        builder.putPostData("dpId", Integer.valueOf(Integer.parseInt(dpId)));
        builder.setGid(homeId);
        asyncRequest(builder, MultiControlLinkBean.class, listener);
    }

    public void getDeviceMultiControlRelation(long homeId, String devId, Business.ResultListener<DeviceMultiControlRelationBean> listener) {
        ApiParams builder = new ApiParams("thing.m.linkage.device.multi.datapoint", "1.0");
        builder.setSessionRequire(true);
        builder.putPostData("devId", devId);
        builder.setGid(homeId);
        asyncRequest(builder, DeviceMultiControlRelationBean.class, listener);
    }

    public void getMultiControlDevices(long homeId, Business.ResultListener<ArrayList<MultiControlDevInfoBean>> listener) {
        ApiParams builder = new ApiParams("thing.m.linkage.dev.list", "3.0");
        builder.setSessionRequire(true);
        // The home id is sent twice, as the gid post field and through setGid, and sourceType is
        // fixed to multiControlGroup.
        builder.putPostData("gid", Long.valueOf(homeId));
        builder.putPostData("sourceType", "multiControlGroup");
        builder.setGid(homeId);
        asyncArrayList(builder, MultiControlDevInfoBean.class, listener);
    }

    /**
     * Enable and disable address a multi-control by its own id alone and set no gid.
     */
    public void disableMultiControl(long multiControlId, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams("thing.m.linkage.multi.control.disable", "1.0");
        builder.setSessionRequire(true);
        builder.putPostData("multiControlId", Long.valueOf(multiControlId));
        asyncRequest(builder, Boolean.class, listener);
    }

    public void enableMultiControl(long multiControlId, Business.ResultListener<Boolean> listener) {
        ApiParams builder = new ApiParams("thing.m.linkage.multi.control.enable", "1.0");
        builder.setSessionRequire(true);
        builder.putPostData("multiControlId", Long.valueOf(multiControlId));
        asyncRequest(builder, Boolean.class, listener);
    }

    public void saveMultiControl(long homeId, String groupExpr, Business.ResultListener<MultiControlBean> listener) {
        ApiParams builder = new ApiParams("thing.m.linkage.multi.control.save", "1.0");
        builder.setSessionRequire(true);
        // groupExpr is sent exactly as given, so the caller must build its contents.
        builder.putPostData("groupExpr", groupExpr);
        builder.setGid(homeId);
        asyncRequest(builder, MultiControlBean.class, listener);
    }

    public void queryMultiControlDps(long homeId, String devId, Business.ResultListener<ArrayList<DeviceDpInfoBean>> listener) {
        ApiParams builder = new ApiParams("thing.m.linkage.multi.query.i18n", "1.0");
        builder.putPostData("devId", devId);
        builder.setGid(homeId);
        builder.setSessionRequire(true);
        asyncArrayList(builder, DeviceDpInfoBean.class, listener);
    }
}
