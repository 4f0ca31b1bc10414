/*
 * Fetches one home's detail through HomeDetailApi and keeps either the device list or the error
 * for a caller that reads them after complete. On success it fills blank owner ids with the home
 * id before publishing the result. On failure it records the error code and message, and a
 * permission-denied code also clears the home from local storage.
 */
package com.calverex.sdk.home;

import android.text.TextUtils;

import androidx.core.util.Supplier;

import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.interior.device.bean.DeviceRespBean;

/**
 * Fetches home detail once and exposes the result or failure. complete is called exactly once per
 * response, success or failure.
 */
public class HomeDetailInfoRequest extends HomeRequestTask implements Runnable, Supplier<ThingListDataBean> {

    public static final String TAG = "HomeDetailInfoRequest";

    public HomeDetailApi callback;

    public final long homeId;

    /**
     * volatile so a thread reading get after complete sees the value written on the callback
     * thread; null until a successful response is fully processed.
     */
    public volatile ThingListDataBean result;

    public volatile Failure failure;

    public HomeDetailInfoRequest(HomeDetailApi callback, long homeId) {
        this.callback = callback;
        this.homeId = homeId;
    }

    @Override
    public ThingListDataBean get() {
        return result;
    }

    public final Failure getFailure() {
        return failure;
    }

    @Override
    public void run() {
        L.i(TAG, " run");
        callback.fetchGroupData(homeId, new HomeCallback2<ThingListDataBean>() {
            @Override
            public void onSuccess(ThingListDataBean result) {
                try {
                    L.d(TAG, "getHomeDetailInfo Success.");
                    // A device with no owner id is given the home id as text; e.g. homeId 42 gives
                    // owner id "42".
                    for (DeviceRespBean bean : result.getDeviceRespBeen()) {
                        if (TextUtils.isEmpty(bean.getOwnerId())) {
                            bean.setOwnerId(homeId + "");
                        }
                    }
                    // Set only after every device was processed, so an exception in the loop
                    // leaves result null and the caller sees no data.
                    HomeDetailInfoRequest.this.result = result;
                } catch (Throwable tr) {
                    L.e(TAG, tr.getMessage(), tr);
                } finally {
                    // complete runs even on exception, so a waiting latch is never left hanging.
                    complete();
                }
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                try {
                    L.e(TAG, String.format("getHomeDetailInfo error. errCode: %s, errMsg: %s", errCode, errMsg));
                    failure = new Failure(errCode, errMsg);
                    // Only this exact code clears the stored home; other failures keep the local
                    // data.
                    if (TextUtils.equals(errCode, "PERMISSION_DENIED")) {
                        HomeLocalStore.clearHome(homeId);
                    }
                } catch (Throwable tr) {
                    L.e(TAG, tr.getMessage(), tr);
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
