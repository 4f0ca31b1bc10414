/*
 * Wraps the home, room, dashboard and weather server APIs. Each method builds an ApiParams from an
 * API name and a version, adds post fields, and calls the inherited asyncRequest (one bean) or
 * asyncArrayList (a list) with the expected response type and the caller's listener. A latitude or
 * longitude of exactly 0 is treated as unset and left out of the request. addHomeLocation alone
 * asks for the raw string response, parses it itself and adjusts it before handing it on.
 * getWeather rounds coordinates to four decimal places before sending them.
 */
package com.calverex.sdk.home;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.bean.DashBoardBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.WeatherBean;
import com.calverex.smart.sdk.ThingBaseSdk;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 家庭相关接口
 */
public class HomeBusiness extends Business {

    /**
     * Server API names, each paired with a fixed version string in the method that uses it.
     */
    public static final String DASHBOARD_LIST_API = "thing.m.location.dashboard.list";

    public static final String SPACE_LIST_API = "m.life.home.space.list";

    public static final String GROUP_LOCATION_ADD_API = "m.life.group.location.add";

    public static final String LOCATION_UPDATE_API = "thing.m.location.update";

    public static final String LOCATION_DISMISS_API = "thing.m.location.dismiss";

    public static final String LOCATION_GET_API = "m.life.location.get";

    public static final String LOCATION_SORT_API = "thing.m.location.sort";

    public static final String DEVICE_GROUP_BIND_API = "thing.m.devs.user.group.bind";

    public static final String GROUP_INVITATION_ADD_API = "thing.m.group.invitation.member.add";

    public static final String WEATHER_CITY_API = "thing.p.weather.city.aggregate";
    /**
     * 获取我的家庭列表
     *
     * @param callback
     */
    public void listHomes(ResultListener<ArrayList<HomeResponseBean>> callback) {
        ApiParams apiParams = new ApiParams(SPACE_LIST_API, "1.0");
        // Each element of the returned array is parsed as a HomeResponseBean.
        this.asyncArrayList(apiParams, HomeResponseBean.class, callback);
    }

    /**
     * 查询家庭详情
     *
     * @param gid
     * @param callback
     */
    public void getHome(long gid, ResultListener<HomeResponseBean> callback) {
        ApiParams apiParams = new ApiParams(LOCATION_GET_API, "3.4");
        apiParams.putPostData("gid", gid);
        this.asyncRequest(apiParams, HomeResponseBean.class, callback);
    }

    /**
     * 创建家庭
     *
     * @param homeBean
     */
    public void addHomeLocation(HomeBean homeBean, List<String> tags, ResultListener<HomeResponseBean> originalCallback) {
        ApiParams apiParams = new ApiParams(GROUP_LOCATION_ADD_API, "6.0");
        apiParams.putPostData("name", homeBean.getName());
        // Because 0 means unset here, a home located exactly on the equator or the prime meridian
        // never sends that coordinate.
        if (homeBean.getLat() != 0) {
            apiParams.putPostData("lat", homeBean.getLat());
        }
        if (homeBean.getLon() != 0) {
            apiParams.putPostData("lon", homeBean.getLon());
        }
        // The tags are sent as the home's room names whether or not the list is empty.
        apiParams.putPostData("rooms", tags);
        if (!TextUtils.isEmpty(homeBean.getGeoName())) {
            apiParams.putPostData("geoName", homeBean.getGeoName());
        }
        // Asks for the raw String body rather than a parsed bean, so the key check in onSuccess
        // can look at the text itself.
        this.asyncRequest(apiParams, String.class, new ResultListener<String>() {

            @Override
            public void onFailure(BusinessResponse businessResponse, String s, String s1) {
                if (originalCallback != null) {
                    // On failure the caller receives an empty HomeResponseBean in place of the
                    // server's body, along with the error text.
                    HomeResponseBean bean = new HomeResponseBean();
                    originalCallback.onFailure(businessResponse, bean, s1);
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, String s, String s1) {
                HomeResponseBean homeResponseBean = JSON.parseObject(s, HomeResponseBean.class);
                // default to true when the response carries no managementStatus field
                if (!homeResponseBean.isManagmentStatus() && !s.contains("managementStatus")) {
                    L.e("Business", "managementStatus no val");
                    homeResponseBean.setManagmentStatus(true);
                }
                // The listener is optional, and success work such as parsing still runs when it is
                // null.
                if (originalCallback != null) {
                    originalCallback.onSuccess(businessResponse, homeResponseBean, s1);
                }
            }
        });
    }

    /**
     * 更新家庭信息
     *
     * @param gid
     * @param name
     * @param callback
     */
    public void updateLocation(long gid, String name, double lon, double lat, String geoName, ResultListener<Boolean> callback) {
        ApiParams apiParams = new ApiParams(LOCATION_UPDATE_API, "2.0");
        apiParams.putPostData("gid", gid);
        apiParams.putPostData("name", name);
        if (lat != 0) {
            apiParams.putPostData("lat", lat);
        }
        if (lon != 0) {
            apiParams.putPostData("lon", lon);
        }
        // Unlike addHomeLocation, geoName is always sent, even when it is empty or null.
        apiParams.putPostData("geoName", geoName);
        this.asyncRequest(apiParams, Boolean.class, callback);
    }

    /**
     * Version 3.0 of the same update API, which also sends the room list and an options object.
     */
    public void updateLocationWithRooms(long gid, String name, double lon, double lat, String geoName,List<String> rooms,boolean overWriteRoom, ResultListener<Boolean> callback) {
        ApiParams apiParams = new ApiParams(LOCATION_UPDATE_API, "3.0");
        apiParams.putPostData("gid", gid);
        apiParams.putPostData("name", name);
        if (lat != 0) {
            apiParams.putPostData("lat", lat);
        }
        if (lon != 0) {
            apiParams.putPostData("lon", lon);
        }
        apiParams.putPostData("geoName", geoName);
        apiParams.putPostData("rooms", rooms);
        JSONObject options = new JSONObject();
        options.put("overWriteRoom",overWriteRoom);
        // The options are sent as a JSON string, for example {"overWriteRoom":true}, and not as a
        // nested object.
        apiParams.putPostData("options",options.toJSONString());
        this.asyncRequest(apiParams, Boolean.class, callback);
    }

    /**
     * 删除家庭
     *
     * @param gid
     * @param callback
     */
    public void dismissLocation(long gid, ResultListener<Boolean> callback) {
        ApiParams apiParams = new ApiParams(LOCATION_DISMISS_API, "2.0");
        apiParams.putPostData("gid", gid);
        this.asyncRequest(apiParams, Boolean.class, callback);
    }

    /**
     * 更新家庭排序信息
     *
     * @param ids
     * @param callback
     */
    public void sortLocations(List<Long> ids, ResultListener<Boolean> callback) {
        ApiParams apiParams = new ApiParams(LOCATION_SORT_API, "1.0");
        // The ids go to the server in the order the caller gives them.
        apiParams.putPostData("ids", ids);
        this.asyncRequest(apiParams, Boolean.class, callback);
    }

    /**
     * 绑定设备id
     *
     * @param devGroupId
     * @param devIds
     * @param callback
     */
    public void bindDevicesToGroup(long devGroupId, List<String> devIds, ResultListener<Boolean> callback) {
        ApiParams apiParams = new ApiParams(DEVICE_GROUP_BIND_API, "1.0");
        apiParams.putPostData("devList", devIds);
        apiParams.putPostData("groupId", devGroupId);
        this.asyncRequest(apiParams, Boolean.class, callback);
    }

    /**
     * 通过邀请码，添加组成员
     *
     * @param invitationCode
     * @param callback
     */
    public void addGroupMemberByInvitation(String invitationCode, ResultListener<Boolean> callback) {
        ApiParams apiParams = new ApiParams(GROUP_INVITATION_ADD_API, "1.0");
        // This call and getWeather explicitly require a logged-in session.
        apiParams.setSessionRequire(true);
        apiParams.putPostData("invitationCode", invitationCode);
        this.asyncRequest(apiParams, Boolean.class, callback);
    }

    /**
     * 获取dashboard列表
     *
     * @param gid
     * @param limit
     * @param callback
     */
    public void listDashboards(long gid, int limit, String parentId, ResultListener<ArrayList<DashBoardBean>> callback) {
        ApiParams apiParams = new ApiParams(DASHBOARD_LIST_API, "3.1");
        apiParams.putPostData("gid", gid);
        apiParams.putPostData("limit", limit);
        // The parentId value is sent under the key "options".
        apiParams.putPostData("options", parentId);
        // The coordinates come from the SDK's current location rather than from the home, so the
        // results can change with where the device is.
        apiParams.putPostData("lat", ThingBaseSdk.getLatitude());
        apiParams.putPostData("lon", ThingBaseSdk.getLongitude());
        this.asyncArrayList(apiParams, DashBoardBean.class, callback);
    }

    /**
     * 获取天气小部件
     *
     * @param lon
     * @param lat
     * @param callback
     */
    public void getWeather(double lon, double lat, ResultListener<WeatherBean> callback) {
        ApiParams apiParams = new ApiParams(WEATHER_CITY_API, "2.0");
        apiParams.setSessionRequire(true);

        // Rounds half up to four decimals before converting to text, for example 120.123456
        // becomes "120.1235".
        apiParams.putPostData("lon", String.valueOf(roundCoordinate(lon,4,BigDecimal.ROUND_HALF_UP)));
        apiParams.putPostData("lat", String.valueOf(roundCoordinate(lat,4,BigDecimal.ROUND_HALF_UP)));
        this.asyncRequest(apiParams, WeatherBean.class, callback);
    }

    /**
     * The roundingMode is one of the legacy BigDecimal int constants. An unknown value throws
     * IllegalArgumentException, and ROUND_UNNECESSARY throws ArithmeticException whenever rounding
     * is actually needed.
     */
    public static double roundCoordinate(double coordinate, int scale, int roundingMode) {
        // BigDecimal.valueOf works from Double.toString, so 1.00005 rounds from its decimal text
        // to 1.0001 at scale 4 rather than from its inexact binary value.
        BigDecimal bigDecimal = BigDecimal.valueOf(coordinate);
        return bigDecimal.setScale(scale, roundingMode).doubleValue();
    }

}
