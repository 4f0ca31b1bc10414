/*
 * Declares the operations on a single room. Each answers through an IResultCallback, except
 * fetchRoom, which answers with the room.
 */
package com.calverex.sdk.home;

import com.calverex.smart.home.sdk.bean.DeviceAndGroupInRoomBean;
import com.calverex.smart.home.sdk.callback.IThingRoomResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

import java.io.File;
import java.util.List;

/**
 * One room's operations: its devices and groups, name, icon and removal.
 */
public interface RoomModelApi {
    void fetchRoom(String topic, long roomId, IThingRoomResultCallback callback);

    /**
     * Adds a single device by id. addDevicesToRoom takes a list of ids, and addDeviceGroup takes
     * devices and groups mixed in one list.
     */
    void addDevice(String deviceId, IResultCallback resultCallback);

    void addDevicesToRoom(List<String> deviceIds, IResultCallback resultCallback);

    void addDeviceGroup(List<DeviceAndGroupInRoomBean> deviceAndGroupInRoomBeans, IResultCallback resultCallback);

    void addGroupsToRoom(List<Long> groupIds, IResultCallback resultCallback);

    void addGroupToRoom2(Long groupId, IResultCallback resultCallback);

    /**
     * The model is typed only as Object, so the signature leaves its shape to the implementer.
     */
    void addRoomMembers(Object model, IResultCallback resultCallback);

    void onDestroy();

    void removeDevice(String deviceId, IResultCallback resultCallback);

    void removeGroup(Long groupId, IResultCallback resultCallback);

    /**
     * The new icon is passed as a file.
     */
    void updateIcon(File pngFile, IResultCallback resultCallback);

    void moveDevGroupListFromRoom(List<DeviceAndGroupInRoomBean> deviceAndGroupInRoomBeans, IResultCallback resultCallback);

    void removeRoom2(IResultCallback resultCallback);

    void updateRoom(String name, IResultCallback resultCallback);
}
