/*
 * Declares the operations on a single home: its detail and current home, its room list and room
 * lookups, the order of homes, rooms and devices, which devices and groups it holds, group
 * creation of several kinds, and weather and dashboard data. Most answer through callbacks.
 * queryRoomInfoByDevice and queryRoomInfoByGroup return their room lists directly, and
 * getCurrentHome returns its HomeBean directly. onDestroy ends the model's use.
 */
package com.calverex.sdk.home;

import com.calverex.smart.home.sdk.api.IThingHomeRelationUpdateListener;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.home.sdk.bean.RoomInfoBean;
import com.calverex.smart.home.sdk.builder.GroupCreateBuilder;
import com.calverex.smart.home.sdk.callback.IGetHomeWetherCallBack;
import com.calverex.smart.home.sdk.callback.IIGetHomeWetherSketchCallBack;
import com.calverex.smart.home.sdk.callback.IThingGetRoomListCallback;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.home.sdk.callback.IThingRoomResultCallback;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.CloudZigbeeGroupCreateBean;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.GroupBean;
import com.calverex.smart.sdk.bean.GroupDeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One home's operations: detail, rooms, sort, hidden devices, groups.
 */
public interface IHomeModel {
    void addRoom(String name, IThingRoomResultCallback iThingRoomResultCallback);

    void bindNewConfigDevs(List<String> list, IResultCallback iResultCallback);

    void dismissHome(IResultCallback iResultCallback);

    void getHomeDetail(IThingHomeResultCallback iThingHomeResultCallback);

    void onDestroy();

    /**
     * Returns synchronously, mapping the given devices to rooms, with no callback.
     */
    List<RoomBean> queryRoomInfoByDevice(List<DeviceBean> list);

    List<RoomBean> queryRoomInfoByGroup(List<GroupBean> list);

    void queryRoomList(IThingGetRoomListCallback iThingGetRoomListCallback);

    void removeRoom(long roomId, IResultCallback iResultCallback);

    /**
     * Takes the home id as a String, as do getDeviceAndGroupInHome and updateDevicesInHome, while
     * targetHomeId elsewhere is a long.
     */
    void sortDevInHome(String homeIdString, List<DeviceAndGroupInHomeBean> list, IResultCallback iResultCallback);

    void sortHome(List<Long> list, IResultCallback iResultCallback);

    void sortRoom(List<Long> list, IResultCallback iResultCallback);

    /**
     * Short form without rooms. The overload below adds a list of room names and a roomFlag
     * boolean.
     */
    void updateHome(String name, double lon, double lat, String geoName, IResultCallback iResultCallback);

    void updateHome(String name, double lon, double lat, String geoName, List<String> rooms, boolean roomFlag, IResultCallback iResultCallback);

    /**
     * Lists a group's devices by product. The Zigbee and thread variants also take a parent id.
     */
    void getGroupDeviceList(long groupId, String productId, IThingResultCallback<List<GroupDeviceBean>> iThingResultCallback);

    void getZigbeeGroupDeviceList(long groupId, String productId, String parentId, IThingResultCallback<List<GroupDeviceBean>> iThingResultCallback);

    void notifyHomeRelationUpdate(long targetHomeId, IThingHomeRelationUpdateListener iThingHomeRelationUpdateListener);

    void getDeviceAndGroupInHome(String homeIdString, IThingResultCallback<ArrayList<DeviceAndGroupInHomeBean>> iThingResultCallback);

    /**
     * The Boolean is boxed, so this signature lets a null through; its meaning is left to the
     * implementer.
     */
    void updateDevicesInHome(String homeIdString, List<DeviceAndGroupInHomeBean> list, Boolean bool, IThingResultCallback<Boolean> iThingResultCallback);

    void getRoomInfo(long targetHomeId, long roomId, IThingResultCallback<RoomInfoBean> iThingResultCallback);

    HomeBean getCurrentHome();

    void getHome(IThingHomeResultCallback callback);

    /**
     * The type and a free-form parameter map are passed on as given, and the answer comes back
     * through IGetHomeWetherCallBack.
     */
    void getHomeDashboard(int type, Map<String, Object> params, IGetHomeWetherCallBack callback);

    void getHomeWeatherSketch(double lon, double lat, IIGetHomeWetherSketchCallBack callback);

    /**
     * The group creators differ in input and answer. This one and createCommonGroup answer with a
     * Long, createThreadGroup with a GroupRespBean, and createZigbeeEmptyGroup with a
     * CloudZigbeeGroupCreateBean. Only the last starts from a mesh id and takes no device ids.
     */
    void createNewGroup(String productId, String groupName, List<String> devIds, IThingResultCallback<Long> callback);

    void createCommonGroup(GroupCreateBuilder builder, IThingResultCallback<Long> callback);

    void createThreadGroup(String groupName, String productId, List<String> devIds, String parentId, IThingResultCallback<GroupRespBean> callback);

    void createZigbeeEmptyGroup(String meshId, String groupName, int groupType, String productId, IThingResultCallback<CloudZigbeeGroupCreateBean> callback);

    void getThreadGroupDeviceList(long groupId, String productId, String parentId, IThingResultCallback<List<GroupDeviceBean>> callback);
}
