/*
 * Implements HomeApi on top of HomeBusiness. Each method sends one request, and its ResultListener
 * turns the reply into SDK beans, updates the in-memory HomeDataCache and the HomeDataLocalCache,
 * and passes a result or an error code and message to the caller's callback. The failure handlers
 * only report the error and leave both caches alone. onDestroy passes teardown on to the
 * HomeBusiness held in homeApi.
 */
package com.calverex.sdk.home;

import android.content.Context;

import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.smart.android.common.utils.SafeHandler;
import com.calverex.smart.android.mvp.model.BaseModel;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeModel2 extends BaseModel implements HomeApi {

    public HomeBusiness homeApi = new HomeBusiness();


    public HomeModel2(Context context, SafeHandler handler) {
        super(context, handler);

    }




    @Override
    public void queryHome(final long homeId, final IThingHomeResultCallback callback) {
        homeApi.getHome(homeId, new Business.ResultListener<HomeResponseBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, HomeResponseBean homeResponseBean, String apiName) {
                // Every onFailure in this class reports the error code and message from
                // bizResponse and ignores the decoded body.
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(),bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, HomeResponseBean homeResponseBean, String apiName) {
                // The conversion and both cache writes sit inside the null check. A query without
                // a callback therefore leaves the caches unchanged, and queryHomeList works the
                // same way.
                if (callback != null) {
                    HomeBean homeBean = HomeBeanConverter.toHomeBean(homeResponseBean);
                    // The in-memory cache is keyed by the requested homeId, not by the gid in the
                    // reply.
                    HomeDataCache.getInstance().putHome(homeId, homeBean);
                    HomeDataLocalCache.getInstance().addOrReplaceHome(homeResponseBean);
                    callback.onSuccess(homeBean);
                }
            }
        });
    }

    @Override
    public void createHome(String name, double lon, double lat, String geoName, final List<String> rooms, final IThingHomeResultCallback callback) {
        final HomeBean homeBean = new HomeBean();
        homeBean.setName(name);
        homeBean.setGeoName(geoName);
        homeBean.setLat(lat);
        homeBean.setLon(lon);

        List<RoomBean> roomBeanList = new CopyOnWriteArrayList<>();
        // rooms must not be null, or this loop throws before any request is sent.
        for (String roomName : rooms) {
            RoomBean roomBean = new RoomBean();
            roomBean.setName(roomName);
            roomBeanList.add(roomBean);
        }
        // These rooms carry only names. The bean returned on success keeps them and gets no room
        // ids from the reply.
        homeBean.setRooms(roomBeanList);
        homeApi.addHomeLocation(homeBean, rooms, new Business.ResultListener<HomeResponseBean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, HomeResponseBean homeResponseBean, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(),bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, HomeResponseBean homeResponseBean, String apiName) {
                // Saving the current home id, caching the reply and firing onHomeAdded all happen
                // even when callback is null, unlike the steps after the check.
                HomeLocalStore.saveCurrentHomeId(homeResponseBean.getGid());
                HomeDataLocalCache.getInstance().addOrReplaceHome(homeResponseBean);
                HomeEventDispatcher.getInstance().onHomeAdded(homeResponseBean.getGid());
                if (callback != null) {
                    homeBean.setHomeId(homeResponseBean.getGid());
                    homeBean.setManagmentStatus(homeResponseBean.isManagmentStatus());
                    // The caller gets the locally built bean, not one converted from the reply.
                    // Only homeId and managment status come from the reply, and role is set to 2.
                    homeBean.setRole(2);
                    callback.onSuccess(homeBean);
                }
            }
        });
    }

    @Override
    public void joinHomeByInviteCode(String inviteCode, final IResultCallback callback) {

        homeApi.addGroupMemberByInvitation(inviteCode, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean result, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(),bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean result, String apiName) {
                // The Boolean result is not checked, so any success reply is reported as success.
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        homeApi.onDestroy();
    }

    @Override
    public void queryHomeList(final IThingGetHomeListCallback callback) {
        homeApi.listHomes(new Business.ResultListener<ArrayList<HomeResponseBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<HomeResponseBean> homeResponseBeans, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(),bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<HomeResponseBean> homeResponseBeans, String apiName) {
                if (callback != null) {
                    List<HomeBean> homeBeans = HomeBeanConverter.toHomeBeans(homeResponseBeans);
                    for (HomeBean homeBean : homeBeans) {
                        HomeDataCache.getInstance().putHome(homeBean.getHomeId(), homeBean);
                    }
                    // The callback runs before resetHomeList is called with the raw reply list.
                    callback.onSuccess(homeBeans);
                    HomeDataLocalCache.getInstance().resetHomeList(homeResponseBeans);
                }
            }
        });
    }
}
