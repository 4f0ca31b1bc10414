/*
 * Builds and sends room management requests to the server: listing, adding, renaming, sorting and
 * deleting rooms, fetching room data, and getting an upload signature and updating a room
 * background. Each method fills a new ThingApiParams with an API name, a version and post fields.
 * It then passes that to the inherited asyncRequest or asyncArrayList, with the class the response
 * is parsed into and the caller's listener. The class holds no state beyond the API name
 * constants.
 */
package com.calverex.sdk.home;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.home.bean.RoomResponseBean;
import com.calverex.sdk.home.bean.StorageSignV3;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.home.sdk.bean.RoomInfoBean;

import java.util.ArrayList;
import java.util.List;

public class RoomBusiness extends Business {
    public static final String roomListApi = "thing.m.room.list";
    public static final String roomAddApi = "thing.m.room.add";
    public static final String roomUpdateApi = "thing.m.room.update";
    public static final String roomDismissApi = "thing.m.room.dismiss";
    public static final String roomDataListApi = "m.life.app.room.data.list";
    public static final String roomSortApi = "thing.m.room.sort";
    /**
     * The reply is parsed by asyncArrayList into a list of RoomResponseBean for the home given by
     * gid.
     */
    public void listRooms(long gid, ResultListener<ArrayList<RoomResponseBean>> listener) {
        ThingApiParams apiParams = new ApiParams(roomListApi, "3.0");
        apiParams.putPostData("gid", gid);
        asyncArrayList(apiParams, RoomResponseBean.class, listener);
    }

    public void renameRoom(long roomId, String name, ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(roomUpdateApi, "1.0");
        apiParams.putPostData("roomId", roomId);
        apiParams.putPostData("name", name);
        asyncRequest(apiParams, Boolean.class, listener);
    }

    public void addRoom(RoomBean roomBean, long gid, ResultListener<RoomResponseBean> listener) {
        ThingApiParams apiParams = new ApiParams(roomAddApi, "2.0");
        apiParams.putPostData("name", roomBean.getName());
        // The background is optional; when it is null the field is left out of the request rather
        // than sent as an empty value.
        if (roomBean.getBackground() != null) {
            apiParams.putPostData("background", roomBean.getBackground());
        }
        apiParams.putPostData("gid", gid);
        asyncRequest(apiParams, RoomResponseBean.class, listener);
    }

    public void dismissRoom(long roomId, ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(roomDismissApi, "2.0");
        apiParams.putPostData("roomId", roomId);
        asyncRequest(apiParams, Boolean.class, listener);
    }

    public void sortRooms(List<Long> roomIds, ResultListener<ArrayList<RoomResponseBean>> listener) {
        // fastjson turns the ID list into one JSON array string that keeps the list order, e.g.
        // [3, 1, 2] becomes "[3,1,2]", and it is sent as a single ids field.
        String ids = JSON.toJSON(roomIds).toString();
        ThingApiParams apiParams = new ApiParams(roomSortApi, "1.0");
        apiParams.putPostData("ids", ids);
        asyncArrayList(apiParams, RoomResponseBean.class, listener);
    }

    public void getStorageUploadSign(String uploadFileName, ResultListener<StorageSignV3> listener) {
        ThingApiParams apiParams = new ApiParams("thing.m.storage.upload.sign", "3.0");
        // Unlike the list, add, rename, dismiss and sort calls, this request is marked as
        // requiring a session.
        apiParams.setSessionRequire(true);
        apiParams.putPostData("uploadFileName", uploadFileName);
        // The type, method and biz fields are fixed, so the signature is always requested for an
        // image PUT upload under the room scope.
        apiParams.putPostData("type", "image");
        apiParams.putPostData("method", "PUT");
        apiParams.putPostData("biz", "room");
        asyncRequest(apiParams, StorageSignV3.class, listener);
    }


    public void updateRoomBackground(long roomId, String background, ResultListener<String> listener) {
        ThingApiParams apiParams = new ApiParams("thing.m.room.background.update", "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("roomId", roomId);
        apiParams.putPostData("background", background);
        // The reply is parsed as a plain String, not a bean.
        asyncRequest(apiParams, String.class, listener);
    }

    public void getRoomInfo(long gid, long roomId, ResultListener<RoomInfoBean> listener) {
        // This shares roomDataListApi at version 2.1, but the reply is parsed into a single
        // RoomInfoBean rather than a list.
        ThingApiParams apiParams = new ApiParams(roomDataListApi, "2.1");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("roomId", roomId);
        apiParams.putPostData("gid", gid);
        asyncRequest(apiParams, RoomInfoBean.class, listener);
    }
}
