/*
 * Each request goes out session-bound, version 1.0, with the home id and product id. params builds
 * that common part, and each method adds its own fields. Group creation through create posts the
 * name and devIds, reads a Long id back, and stores a GroupRespBean built from the call's own
 * arguments in the shared GroupCacheManager before answering. The Zigbee creation and the three
 * member-list queries only pass the cloud's answer through and touch no cache.
 */
package com.calverex.sdk.group;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.api.IThingGroupModel;
import com.calverex.smart.home.sdk.builder.GroupCreateBuilder;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.sdk.bean.CloudZigbeeGroupCreateBean;
import com.calverex.smart.sdk.bean.GroupDeviceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Creates groups through the cloud and adds each new group to the group cache. The API names
 * are not given by the SDK; they are named here in the style of the others.
 */
class ThingGroupModel extends Business implements IThingGroupModel {
    static final String GROUP_ADD_API = "thing.m.group.add";
    static final String GROUP_DEVICE_LIST_API = "thing.m.group.device.list";

    private final GroupCacheManager cache;

    ThingGroupModel(GroupCacheManager cache) {
        this.cache = cache;
    }

    /**
     * setGid gets homeId, and the body carries it again as gid, together with productId.
     */
    private static ApiParams params(String api, long homeId, String productId) {
        ApiParams params = new ApiParams(api, "1.0");
        params.setSessionRequire(true);
        params.setGid(homeId);
        params.putPostData("gid", homeId);
        params.putPostData("productId", productId);
        return params;
    }

    /**
     * Passes a cloud answer to the SDK callback unchanged, with the error code and message on
     * failure; a null callback just drops the answer.
     */
    private static <T> ResultListener<T> listener(IThingResultCallback<T> callback) {
        return new ResultListener<T>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, T bizResult, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, T bizResult, String apiName) {
                if (callback != null) {
                    callback.onSuccess(bizResult);
                }
            }
        };
    }

    /** Creates the group and caches it (its id, name, product and devices) before answering. */
    private void create(ApiParams params, String name, String productId, List<String> devIds, IThingResultCallback<GroupRespBean> callback) {
        params.putPostData("name", name);
        // devIds is sent as JSON array text, and a null list is sent as an empty array, "[]".
        params.putPostData("devIds", JSON.toJSONString(devIds == null ? Collections.emptyList() : devIds));
        asyncRequest(params, Long.class, new ResultListener<Long>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Long bizResult, String apiName) {
                callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Long groupId, String apiName) {
                // Only the id comes from the cloud; the name, product and members are the ones
                // sent, and the list is copied so that later changes by the caller do not alter
                // the cache.
                GroupRespBean group = new GroupRespBean();
                group.setId(groupId);
                group.setName(name);
                group.setProductId(productId);
                group.setDevIds(devIds == null ? new ArrayList<>() : new ArrayList<>(devIds));
                // Caching before callback.onSuccess lets the callback find the group through the
                // cache at once.
                cache.addGroupList(Collections.singletonList(group));
                callback.onSuccess(group);
            }
        });
    }

    /**
     * Narrows the created group to its id for the callbacks that take a Long, and passes errors
     * on; a null callback is ignored.
     */
    private static IThingResultCallback<GroupRespBean> idOf(IThingResultCallback<Long> callback) {
        return new IThingResultCallback<GroupRespBean>() {
            @Override
            public void onSuccess(GroupRespBean result) {
                if (callback != null) {
                    callback.onSuccess(result.getId());
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        };
    }

    @Override
    public void createNewGroup(long homeId, String productId, String name, List<String> devIds, IThingResultCallback<Long> callback) {
        // createNewGroup, and createCommonGroup through it, reach create via idOf, so their
        // callers get only the id while the whole group is cached.
        create(params(GROUP_ADD_API, homeId, productId), name, productId, devIds, idOf(callback));
    }

    @Override
    public void createCommonGroup(GroupCreateBuilder builder, IThingResultCallback<Long> callback) {
        createNewGroup(builder.getHomeId(), builder.getProductId(), builder.getGroupName(), builder.getDevIds(), callback);
    }

    @Override
    public void createThreadGroup(long homeId, String productId, String name, List<String> devIds, String parentId,
                                  IThingResultCallback<GroupRespBean> callback) {
        ApiParams params = params(GROUP_ADD_API, homeId, productId);
        // parentId is posted besides the common fields, and the callback gets the whole cached
        // group.
        params.putPostData("parentId", parentId);
        create(params, name, productId, devIds, callback);
    }

    @Override
    public void createZigbeeEmptyGroup(String meshId, long homeId, String name, int groupType, String productId,
                                       IThingResultCallback<CloudZigbeeGroupCreateBean> callback) {
        ApiParams params = params(GROUP_ADD_API, homeId, productId);
        params.putPostData("meshId", meshId);
        params.putPostData("groupType", groupType);
        params.putPostData("name", name);
        // No member list is sent, and the result, read as CloudZigbeeGroupCreateBean, is not added
        // to the group cache.
        asyncRequest(params, CloudZigbeeGroupCreateBean.class, listener(callback));
    }

    @Override
    public void getGroupDeviceList(long homeId, long groupId, String productId, IThingResultCallback<List<GroupDeviceBean>> callback) {
        // Same query as the Zigbee one, with no parentId.
        getZigbeeGroupDeviceList(homeId, groupId, productId, null, callback);
    }

    @Override
    public void getThreadGroupDeviceList(long homeId, long groupId, String productId, String parentId,
                                         IThingResultCallback<List<GroupDeviceBean>> callback) {
        getZigbeeGroupDeviceList(homeId, groupId, productId, parentId, callback);
    }

    @Override
    public void getZigbeeGroupDeviceList(long homeId, long groupId, String productId, String parentId,
                                         IThingResultCallback<List<GroupDeviceBean>> callback) {
        ApiParams params = params(GROUP_DEVICE_LIST_API, homeId, productId);
        params.putPostData("groupId", groupId);
        // A null parentId is left out of the body.
        if (parentId != null) {
            params.putPostData("parentId", parentId);
        }
        // The answer is parsed as an array of GroupDeviceBean and passed on as it is.
        asyncArrayList(params, GroupDeviceBean.class, new ResultListener<ArrayList<GroupDeviceBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<GroupDeviceBean> bizResult, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<GroupDeviceBean> bizResult, String apiName) {
                if (callback != null) {
                    callback.onSuccess(bizResult);
                }
            }
        });
    }
}
