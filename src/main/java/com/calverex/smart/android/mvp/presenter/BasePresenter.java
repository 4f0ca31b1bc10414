package com.calverex.smart.android.mvp.presenter;

/**
 * A presenter's life cycle.
 */
public class BasePresenter {
    public void onDestroy() {
    }
}
