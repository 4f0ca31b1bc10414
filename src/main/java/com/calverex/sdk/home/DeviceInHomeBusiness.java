/*
 * Sends the two home-level requests for hidden devices: one lists the entries hidden in a home,
 * and the other saves a list together with a hide flag.
 */
package com.calverex.sdk.home;

import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;

import java.util.ArrayList;
import java.util.List;

public class DeviceInHomeBusiness extends Business {
  public static final String LIST_HIDE_API = "m.life.app.home.device.hide.list";
  
  public static final String SAVE_HIDE_API = "m.life.app.home.device.hide.save";
  
  /**
   * Posts homeId to the list API at version 1.0 and parses the response into an ArrayList of
   * DeviceAndGroupInHomeBean for the listener.
   */
  public void queryHideList(String homeId, Business.ResultListener<ArrayList<DeviceAndGroupInHomeBean>> listener) {
    ThingApiParams apiParams = new ApiParams("m.life.app.home.device.hide.list", "1.0");
    apiParams.putPostData("homeId", homeId);
    asyncArrayList((ApiParams)apiParams, DeviceAndGroupInHomeBean.class, listener);
  }
  
  /**
   * Sends homeId, the entries and the hide flag in one call, and the listener gets the server's
   * boolean reply.
   */
  public void saveHideList(String homeId, List<DeviceAndGroupInHomeBean> hideList, Boolean hide, Business.ResultListener<Boolean> listener) {
    ThingApiParams apiParams = new ApiParams("m.life.app.home.device.hide.save", "1.0");
    apiParams.putPostData("homeId", homeId);
    apiParams.putPostData("hideData", hideList);
    apiParams.putPostData("hide", hide);
    asyncRequestBoolean((ApiParams)apiParams, listener);
  }
}
