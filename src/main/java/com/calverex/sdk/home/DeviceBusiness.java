/*
 * Sends device and group relation requests to the server, keeping no state between calls, so the
 * methods can be called in any order. Each method builds an ApiParams from an API name and a
 * version, fills in post data from its arguments, and passes it to an inherited async call that
 * reports to the caller's ResultListener. The add, remove and save calls link one entity, given as
 * bizId and bizType, to one parent. The list, sort and selected-save calls work on many entities
 * under one parent.
 */
package com.calverex.sdk.home;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.home.bean.DeviceSortResponseBean;
import com.calverex.sdk.home.bean.RoomDeviceResponseBean;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInRoomBean;
import com.calverex.smart.home.sdk.bean.UniversalBean;
import com.calverex.smart.interior.enums.BizParentTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceBusiness extends Business {

    public static final String SORT_LIST_UPDATE_API ="thing.m.my.group.device.sort.list.update";
    public static final String RELATION_ADD_API = "thing.m.device.relation.add";
    public static final String RELATION_DELETE_API = "thing.m.device.relation.delete";
    public static final String SELECTED_SAVE_API = "thing.m.device.relation.save";
    public static final String RELATION_LIST_API = "thing.m.device.relation.list";
    public static final String SELECTED_RELATIONS_API = "thing.m.device.relations.selected.save";
    public static final String ROOM_RELATION_SAVE_API = "m.life.group.room.relation.save";
    public static final String RELATION_SORT_API = "thing.m.device.relation.sort";

    /**
     * Lists the entities under a parent. The API name is written inline instead of coming from the
     * constants, and the reply is decoded as a map of string keys to plain Objects.
     */
    public void queryRelationEntities(Object id, BizParentTypeEnum bizParentType, ResultListener<Map<String, Object>> listener) {

        ThingApiParams apiParams = new ApiParams("thing.m.device.relation.entity.list", "1.0");
        apiParams.putPostData("parentId", id);
        // A null bizParentType throws here, before any request goes out. The same is true of every
        // enum parameter in this class.
        apiParams.putPostData("parentType", bizParentType.getType());

        asyncHashMap(apiParams, Object.class,listener);
    }


    /**
     * removeRelation, saveRelation and addRelation send the same four fields and differ only in
     * API name. A change to the field set has to be made in all three to keep them in step.
     */
    public void removeRelation(Object bizId, BizParentTypeEnum type, Object id, BizParentTypeEnum bizParentType, ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(RELATION_DELETE_API, "1.0");
        apiParams.putPostData("bizId", bizId);
        apiParams.putPostData("bizType", type.getType());
        apiParams.putPostData("parentId", id);
        apiParams.putPostData("parentType", bizParentType.getType());
        asyncRequest(apiParams, Boolean.class, listener);
    }

    public void saveRelation(Object bizId, BizParentTypeEnum type, Object id, BizParentTypeEnum bizParentType, ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(SELECTED_SAVE_API, "1.0");
        apiParams.putPostData("bizId", bizId);
        apiParams.putPostData("bizType", type.getType());
        apiParams.putPostData("parentId", id);
        apiParams.putPostData("parentType", bizParentType.getType());
        asyncRequest(apiParams, Boolean.class, listener);
    }

    /**
     * This is version 1.0 of the selected-save call. bizIds is untyped and is put into the post
     * data exactly as the caller passes it.
     */
    public void saveSelectedRelations(Object bizIds, BizParentTypeEnum type, Object id, BizParentTypeEnum bizParentType, ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(SELECTED_RELATIONS_API, "1.0");
        apiParams.putPostData("bizIds", bizIds);
        apiParams.putPostData("bizType", type.getType());
        apiParams.putPostData("parentId", id);
        apiParams.putPostData("parentType", bizParentType.getType());
        asyncRequest(apiParams, Boolean.class, listener);
    }

    public void addRelation(Object bizId, BizParentTypeEnum type, Object id, BizParentTypeEnum bizParentType, ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(RELATION_ADD_API, "1.0");
        apiParams.putPostData("bizId", bizId);
        apiParams.putPostData("bizType", type.getType());
        apiParams.putPostData("parentId", id);
        apiParams.putPostData("parentType", bizParentType.getType());
        asyncRequest(apiParams, Boolean.class, listener);
    }

    /**
     * Unlike the other methods, parentType is a raw value that is put in unchanged. Callers pass
     * the wire value themselves instead of a BizParentTypeEnum.
     */
    public void queryRoomRelations(Object id, Object parentType, ResultListener<ArrayList<DeviceAndGroupInRoomBean>> listener) {
        ThingApiParams apiParams = new ApiParams(RELATION_LIST_API, "1.0");
        apiParams.putPostData("parentId", id);
        apiParams.putPostData("parentType", parentType);
        asyncArrayList(apiParams, DeviceAndGroupInRoomBean.class,listener);
    }
    /**
     * This is version 2.0 of the same selected-save API. It sends full beans under "bizs" instead
     * of ids, adds an onlyParent flag, and returns a list of UniversalBean instead of a Boolean.
     */
    public void saveSelectedRelationsV2(Object id, BizParentTypeEnum bizParentType,List<DeviceAndGroupInRoomBean> bizList,boolean onlyParent, ResultListener<ArrayList<UniversalBean>> listener) {
        ThingApiParams apiParams = new ApiParams(SELECTED_RELATIONS_API, "2.0");
        apiParams.putPostData("bizs", bizList);
        apiParams.putPostData("parentId", id);
        apiParams.putPostData("parentType", bizParentType.getType());
        apiParams.putPostData("onlyParent", onlyParent);
        asyncArrayList(apiParams, UniversalBean.class,listener);
    }

    public void sortRelations(Object bizs, Object parentId, BizParentTypeEnum parentType, ResultListener<ArrayList<RoomDeviceResponseBean>> listener) {
        ThingApiParams apiParams = new ApiParams(RELATION_SORT_API, "1.0");
        apiParams.putPostData("bizs", bizs);
        apiParams.putPostData("parentId", parentId);
        apiParams.putPostData("parentType", parentType.getType());
        asyncArrayList(apiParams, RoomDeviceResponseBean.class, listener);
    }

    public void updateDeviceSortList(String homeId, List<DeviceAndGroupInHomeBean> list, ResultListener<ArrayList<DeviceSortResponseBean>> listener) {
        ThingApiParams apiParams = new ApiParams(SORT_LIST_UPDATE_API, "1.0");
        apiParams.putPostData("gid",homeId);
        // fastjson turns the list into a JSON string first, so displayContent travels as text,
        // while other methods put their lists in directly. The home id goes under the key "gid".
        apiParams.putPostData("displayContent", JSON.toJSONString(list));
        asyncArrayList(apiParams, DeviceSortResponseBean.class, listener);
    }

    public void saveRoomRelations(long roomId, List<DeviceAndGroupInRoomBean> bizList, ResultListener<ArrayList<RoomDeviceResponseBean>> listener) {
        ThingApiParams apiParams = new ApiParams(ROOM_RELATION_SAVE_API, "2.0");
        apiParams.putPostData("bizs", bizList);
        // The room id is sent as a decimal string, so 1024L becomes "1024".
        apiParams.putPostData("roomId", String.valueOf(roomId));
        asyncArrayList(apiParams, RoomDeviceResponseBean.class, listener);
    }
}
