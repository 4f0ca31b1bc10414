/*
 * Declares the home-list calls: read one home, create one, join by invite code and list all. Each
 * answers through a callback, and onDestroy ends the instance's use.
 */
package com.calverex.sdk.home;

import com.calverex.smart.home.sdk.callback.IThingGetHomeListCallback;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.List;

/**
 * The home-list operations behind IThingHomeManager.
 */
public interface HomeApi {
    void queryHome(long homeId, IThingHomeResultCallback callback);

    /**
     * Takes the location as longitude then latitude, in that order, with a place name and the
     * names of the first rooms.
     */
    void createHome(String name, double lon, double lat, String geoName, List<String> rooms, IThingHomeResultCallback callback);

    void joinHomeByInviteCode(String inviteCode, IResultCallback callback);

    void queryHomeList(IThingGetHomeListCallback callback);

    void onDestroy();
}
