/*
 * Runs one asynchronous device-list fetch for a home and exposes the outcome through get and
 * getError. run starts fetchGroupDevices, and its callback stores the bean in result on success or
 * a Failure in error on failure. Either path then calls complete from HomeRequestTask inside a
 * finally block, so completion is signalled even if logging or the assignment throws. Until a
 * callback fires, both fields stay null.
 */
package com.calverex.sdk.home;

import androidx.core.util.Supplier;

import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.smart.android.common.utils.L;

/**
 * Fetches the device list of a home and keeps either the result or the failure.
 */
public class PrimaryListRequest extends HomeRequestTask implements Runnable, Supplier<ThingListDataBean> {
    public static final String TAG = "HomeDeviceListRequest";
    public final HomeDetailApi service;
    public final long homeId;

    public PrimaryListRequest(HomeDetailApi service, long homeId) {
        this.service = service;
        this.homeId = homeId;
    }

    /**
     * Volatile, so a thread other than the callback's thread sees the latest value written here.
     */
    public volatile ThingListDataBean result;
    public volatile Failure error;

    @Override
    public ThingListDataBean get() {
        return result;
    }

    public final Failure getError() {
        return error;
    }

    @Override
    public void run() {
        service.fetchGroupDevices(homeId, new HomeCallback2<ThingListDataBean>() {
            @Override
            public void onSuccess(ThingListDataBean bean) {
                try {
                    L.d(TAG, "reFreshHomeDeviceList Success.");
                    result = bean;
                } catch (Throwable t) {
                    L.e(TAG, t.getMessage(), t);
                } finally {
                    complete();
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                try {
                    L.e(TAG, String.format("reFreshHomeDeviceList error. errCode: %s, errMsg: %s", errCode, errMsg));
                    error = new Failure(errCode, errMsg);
                } catch (Throwable t) {
                    L.e(TAG, t.getMessage(), t);
                } finally {
                    complete();
                }
            }
        });
    }

    public static class Failure {
        public String errCode;
        public String errMsg;

        public Failure(String errCode, String errMsg) {
            this.errCode = errCode;
            this.errMsg = errMsg;
        }
    }
}
