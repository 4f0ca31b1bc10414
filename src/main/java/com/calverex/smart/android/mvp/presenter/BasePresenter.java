package com.calverex.smart.android.mvp.presenter;

import android.os.Looper;

import com.calverex.smart.android.common.utils.SafeHandler;

/**
 * The base of a presenter: a handler on the main thread that its models deliver results through.
 */
public class BasePresenter {

    protected SafeHandler mHandler = new SafeHandler(Looper.getMainLooper());

    public void onDestroy() {
        // A null token removes every pending callback and message, so no model result reaches a
        // destroyed presenter.
        mHandler.removeCallbacksAndMessages(null);
    }
}
