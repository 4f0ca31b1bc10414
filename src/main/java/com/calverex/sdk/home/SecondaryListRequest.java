/*
 * Runs one fetch of a home's secondary data through HomeDetailApi. On either outcome it counts the
 * shared latch down once, so the waiting compose request can go on, and get then hands back what
 * was kept.
 */
package com.calverex.sdk.home;

import androidx.core.util.Supplier;

import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.smart.android.common.utils.L;

/**
 * Fetches a home's secondary data (product ext props, device biz props, relations) and keeps the
 * result, null after a failure.
 */
public class SecondaryListRequest extends HomeRequestTask implements Runnable, Supplier<ThingSecondaryListDataBean> {
    public static final String TAG = "SecondaryListRequest";
    public final HomeDetailApi service;
    public final long homeId;
    /**
     * Volatile and written before complete(), so a thread that wakes from the latch sees the
     * value. It stays null when the fetch fails, unless an earlier run succeeded.
     */
    public volatile ThingSecondaryListDataBean result;

    public SecondaryListRequest(HomeDetailApi service, long homeId) {
        this.service = service;
        this.homeId = homeId;
    }

    @Override
    public ThingSecondaryListDataBean get() {
        return result;
    }

    @Override
    public void run() {
        service.fetchSecondaryDevices(homeId, new HomeCallback2<ThingSecondaryListDataBean>() {
            @Override
            public void onSuccess(ThingSecondaryListDataBean bean) {
                result = bean;
                complete();
            }

            @Override
            public void onFailure(String errCode, String errMsg) {
                // A failure leaves result untouched but still counts down, so waiters are not
                // held.
                L.e(TAG, "secondary list error: " + errCode + " " + errMsg);
                complete();
            }
        });
    }
}
