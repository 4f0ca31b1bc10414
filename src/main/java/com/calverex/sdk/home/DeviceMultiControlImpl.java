/*
 * Exposes the multi-control operations of the device SDK by turning each call into a request on
 * one shared MultiControlBusiness and relaying the answer. Calls keyed by a device id first look
 * up the device's home id in ThingHomeRelationCacheManager and stop with an error when the lookup
 * gives 0 (and, in two of them, -1). Calls that take a home id send it unchanged. Every request
 * adapts a Business.ResultListener into the caller's callback: failures pass on the response's
 * error code and message, successes pass on the parsed result, and a null callback is skipped at
 * that stage.
 */
package com.calverex.sdk.home;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.device.api.IThingDeviceMultiControl;
import com.calverex.smart.android.device.bean.DeviceDpInfoBean;
import com.calverex.smart.android.device.bean.DeviceMultiControlRelationBean;
import com.calverex.smart.android.device.bean.MultiControlBean;
import com.calverex.smart.android.device.bean.MultiControlDevInfoBean;
import com.calverex.smart.android.device.bean.MultiControlLinkBean;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;

import java.util.ArrayList;

/**
 * Holds no state of its own besides the request helper, so one instance serves any number of
 * devices and homes.
 */
public class DeviceMultiControlImpl implements IThingDeviceMultiControl {

    /**
     * Shared by every method below; destroy() tears it down.
     */
    public MultiControlBusiness mBusiness = new MultiControlBusiness();

    /**
     * Passes teardown to the request helper; nothing here resets mBusiness afterwards.
     */
    public void destroy() {
        mBusiness.onDestroy();
    }

    /**
     * Resolves the home that owns a device from the relation cache, with no network call; callers
     * treat 0 as "device not in any cached home" and, in two methods, -1 as "home module not
     * present".
     */
    public final long getHomeId(String devId) {
        return ThingHomeRelationCacheManager.getInstance().getHomeIdByDevId(devId);
    }

    @Override
    public void getDeviceDpInfoList(String devId, IThingDataCallback<ArrayList<DeviceDpInfoBean>> dataCallback) {
        long homeId = getHomeId(devId);
        // Stops before any request when the device maps to home 0, with an empty error code,
        // unlike server failures which carry the response's code.
        if (homeId == 0) {
            dataCallback.onError("", "The device not belongs this home or it has been removed");
            return;
        }

        // Fetches the device's data point list for multi-control, keyed by home and device, and
        // hands the list on unchanged.
        mBusiness.queryMultiControlDps(homeId, devId, new Business.ResultListener<ArrayList<DeviceDpInfoBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<DeviceDpInfoBean> deviceDpInfoBeans, String s) {
                // A null callback just drops the answer here; the early error above calls
                // dataCallback directly, so it expects a non-null callback.
                if (dataCallback != null) {
                    dataCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<DeviceDpInfoBean> deviceDpInfoBeans, String s) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(deviceDpInfoBeans);
                }
            }
        });
    }

    @Override
    public void getDeviceDpLinkRelation(String devId, IThingDataCallback<DeviceMultiControlRelationBean> dataCallback) {
        long homeId = getHomeId(devId);
        // Here -1 is checked before 0: -1 yields "home module not exist", 0 yields the "not in
        // this home" error, and any other id goes on to the request.
        if (homeId == -1) {
            dataCallback.onError("", "home module not exist");
            return;
        } else if (homeId == 0) {
            dataCallback.onError("", "The device not belongs this home or it has been removed");
            return;
        }

        // Fetches the device's existing multi-control relations in that home; the bean reaches the
        // caller as parsed.
        mBusiness.getDeviceMultiControlRelation(homeId, devId, new Business.ResultListener<DeviceMultiControlRelationBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, DeviceMultiControlRelationBean deviceMultiControlRelationBean, String s) {
                if (dataCallback != null) {
                    dataCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, DeviceMultiControlRelationBean deviceMultiControlRelationBean, String s) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(deviceMultiControlRelationBean);
                }
            }
        });
    }

    @Override
    public void queryLinkInfoByDp(String devId, String dpId, IThingDataCallback<MultiControlLinkBean> dataCallback) {
        long homeId = getHomeId(devId);
        if (homeId == -1) {
            dataCallback.onError("", "home module not exist");
            return;
        } else if (homeId == 0) {
            dataCallback.onError("", "The device not belongs this home or it has been removed");
            return;
        }

        // Asks for the multi-control link of a single data point, identified by dpId, on this
        // device in the resolved home.
        mBusiness.getMultiControlLink(homeId, devId, dpId, new Business.ResultListener<MultiControlLinkBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, MultiControlLinkBean result, String s) {
                if (dataCallback != null) {
                    dataCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, MultiControlLinkBean result, String s) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(result);
                }
            }
        });

    }

    @Override
    public void enableMultiControl(long homeId, IThingResultCallback<Boolean> resultCallback) {
        // The home id comes from the caller, so no relation-cache lookup or home check happens;
        // the Boolean from the server answer is passed on unchanged.
        mBusiness.enableMultiControl(homeId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean result, String s) {
                if (resultCallback != null) {
                    resultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean result, String s) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void disableMultiControl(long homeId, IThingResultCallback<Boolean> resultCallback) {
        // Mirror of enableMultiControl for turning the feature off in the given home, with the
        // same unchecked home id.
        mBusiness.disableMultiControl(homeId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean result, String s) {
                if (resultCallback != null) {
                    resultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean result, String s) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void saveDeviceMultiControl(long homeId, MultiControlBean multiControlBean, IThingResultCallback<MultiControlBean> resultCallback) {
        // Serializes the bean to a JSON string with fastjson, so both overloads send the same kind
        // of payload; the saved group comes back as a parsed MultiControlBean.
        mBusiness.saveMultiControl(homeId, JSON.toJSONString(multiControlBean), new Business.ResultListener<MultiControlBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, MultiControlBean result, String s) {
                if (resultCallback != null) {
                    resultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, MultiControlBean result, String s) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void saveDeviceMultiControl(long homeId, String multiControlBean, IThingResultCallback<MultiControlBean> resultCallback) {
        // The string is sent as given, with no parsing or check here, so it should already hold
        // the JSON the other overload would produce from a MultiControlBean.
        mBusiness.saveMultiControl(homeId, multiControlBean, new Business.ResultListener<MultiControlBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, MultiControlBean result, String s) {
                if (resultCallback != null) {
                    resultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, MultiControlBean result, String s) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void getMultiControlDeviceList(long homeId, IThingDataCallback<ArrayList<MultiControlDevInfoBean>> dataCallback) {
        // Lists the devices of a home for multi-control, keyed only by home id.
        mBusiness.getMultiControlDevices(homeId, new Business.ResultListener<ArrayList<MultiControlDevInfoBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<MultiControlDevInfoBean> result, String s) {
                if (dataCallback != null) {
                    dataCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<MultiControlDevInfoBean> result, String s) {
                if (dataCallback != null) {
                    dataCallback.onSuccess(result);
                }
            }
        });
    }
}
