/*
 * Wraps a home-loading callback so that, on success, thing models for the loaded home start
 * preloading before the wrapped callback gets the bean; failures pass straight through.
 */
package com.calverex.sdk.home;

import com.calverex.smart.home.sdk.bean.HomeBean;

public class HomeCallbackWrapper implements HomeCallback2<HomeBean> {

    public HomeCallback2<HomeBean> callback;

    public HomeCallbackWrapper(HomeCallback2<HomeBean> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(HomeBean bean) {
        new DeviceModelPreloader().preloadThingModels(bean.getHomeId());
        callback.onSuccess(bean);
    }

    @Override
    public void onFailure(String errCode, String errMsg) {
        callback.onFailure(errCode, errMsg);
    }
}
