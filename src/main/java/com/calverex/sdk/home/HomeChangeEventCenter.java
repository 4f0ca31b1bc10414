package com.calverex.sdk.home;

import com.calverex.smart.android.common.utils.L;

/**
 * Hears the life of the home models: a home detail requested, a home model destroyed.
 */
public final class HomeChangeEventCenter {

    private static final String TAG = "HomeChangeEventCenter";
    /**
     * Created once when the class loads, so getInstance needs no locking.
     */
    private static final HomeChangeEventCenter INSTANCE = new HomeChangeEventCenter();

    private HomeChangeEventCenter() {
    }

    public static HomeChangeEventCenter getInstance() {
        return INSTANCE;
    }

    /**
     * Both events are only logged. No listener hears them here.
     */
    public void onHomeDetailRequested() {
        L.d(TAG, "home detail requested");
    }

    public void onHomeDestroyed(long homeId) {
        L.d(TAG, "home model destroyed: " + homeId);
    }
}
