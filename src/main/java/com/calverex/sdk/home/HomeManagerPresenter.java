/*
 * Exposes home management by passing each create, join and query call straight to a HomeModel2
 * instance. Change-listener registration goes instead to the shared HomeEventDispatcher singleton.
 * Results reach the caller only through the callbacks handed in, and nothing is returned directly.
 */
package com.calverex.sdk.home;

import com.calverex.smart.android.mvp.presenter.BasePresenter;
import com.calverex.smart.home.sdk.api.IThingHomeChangeListener;
import com.calverex.smart.home.sdk.api.IThingHomeManager;
import com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.List;

public class HomeManagerPresenter extends BasePresenter implements IThingHomeManager {

    /**
     * Built with the presenter's mHandler, so results from HomeModel2 are delivered through that
     * handler.
     */
    public final HomeApi homeApi = new HomeModel2(ThingBaseSdk.getApplication(), mHandler);

    @Override
    public void createHome(String name, double lon, double lat, String geoName, List<String> rooms, IThingHomeResultCallback callback) {
        homeApi.createHome(name, lon, lat, geoName,rooms, callback);
    }

    @Override
    public void joinHomeByInviteCode(String code, IResultCallback callback) {
        homeApi.joinHomeByInviteCode(code, callback);
    }

    @Override
    public void queryHomeInfo(long homeId, IThingHomeResultCallback callback) {
        // Home info is read through the model's queryHome method, with the homeId and callback
        // passed through unchanged.
        homeApi.queryHome(homeId, callback);
    }

    @Override
    public void queryHomeList(IThingGetHomeListCallback callback) {
        homeApi.queryHomeList(callback);
    }

    @Override
    public void registerThingHomeChangeListener(IThingHomeChangeListener listener) {
        // Listeners are kept by the dispatcher obtained through getInstance, not by this
        // presenter, so a listener has to be removed with unRegisterThingHomeChangeListener using
        // the same object.
        HomeEventDispatcher.getInstance().registerListener(listener);
    }

    @Override
    public void unRegisterThingHomeChangeListener(IThingHomeChangeListener listener) {
        HomeEventDispatcher.getInstance().unregisterListener(listener);
    }
}
