/*
 * Keeps one room's server-side relations and settings in step with the local caches. Each public
 * operation sends one request through RoomBusiness or DeviceBusiness with a ResultListener. On
 * failure, the listener passes the response's error code and message to the caller. On success, it
 * first patches ThingHomeRelationCacheManager, RoomCache or the device and group beans held by the
 * home and group plugins, then reports success. Every callback may be null and is checked before
 * use. The icon update chains three asynchronous calls: fetch a signed storage slot, PUT the file
 * to it, then store the slot's cloud key as the room background.
 */
package com.calverex.sdk.home;

import android.text.TextUtils;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.bean.RoomDeviceResponseBean;
import com.calverex.sdk.home.bean.StorageSignV3;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.mvp.model.BaseModel;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.android.user.api.IBooleanCallback;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInRoomBean;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.home.sdk.bean.UniversalBean;
import com.calverex.smart.home.sdk.callback.IThingRoomResultCallback;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.interior.enums.BizParentTypeEnum;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IResultCallback;

import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Relation, sort, rename, dismiss and background calls all take the room id fixed at construction,
 * so one instance serves exactly one room.
 */
public class HomeRoomModel extends BaseModel implements RoomModelApi {

    public final RoomBusiness roomBusiness;

    public final DeviceBusiness deviceBusiness;

    /**
     * Cannot change after construction, so working on another room needs a new model.
     */
    public final long roomId;

    /**
     * BaseModel receives the SDK's application object as its context; both business helpers are
     * created here and released in onDestroy.
     */
    public HomeRoomModel(long roomId) {
        super(ThingBaseSdk.getApplication());
        this.roomId = roomId;
        roomBusiness = new RoomBusiness();
        deviceBusiness = new DeviceBusiness();
    }

    @Override
    public void fetchRoom(String topic, long roomId, IThingRoomResultCallback callback) {

    }

    @Override
    public void addDevice(final String deviceId, final IResultCallback resultCallback) {
        // The device is the child (DEVICE) and this room the parent (ROOM) of the new relation.
        deviceBusiness.addRelation(deviceId, BizParentTypeEnum.DEVICE, roomId, BizParentTypeEnum.ROOM, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                // The device's previous room is read from the home plugin's data before this
                // room's cache entry is added, so the device is not listed under two rooms. If the
                // plugin is absent or the device had no room, only the add below runs.
                IThingHomePlugin homePlugin = (IThingHomePlugin) PluginManager.service(IThingHomePlugin.class);
                if (homePlugin != null) {
                    RoomBean roomBean = homePlugin.getDataInstance().getDeviceRoomBean(deviceId);
                    if (roomBean != null) {
                        ThingHomeRelationCacheManager.getInstance().removeDevFromRoom(roomBean.getRoomId(), deviceId);
                    }
                }
                ThingHomeRelationCacheManager.getInstance().addDevToRoom(roomId, deviceId);
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }


    @Override
    public void addDevicesToRoom(List<String> deviceIds, IResultCallback resultCallback) {
        // Sends the whole id list in one request; on success the entire list is added to this
        // room's cache entry. Unlike addDevice, no previous room is looked up or cleared for these
        // devices.
        deviceBusiness.saveSelectedRelations(deviceIds, BizParentTypeEnum.DEVICE, roomId, BizParentTypeEnum.ROOM, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                ThingHomeRelationCacheManager.getInstance().addDevListToRoom(roomId, deviceIds);
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override

    public void addDeviceGroup(List<DeviceAndGroupInRoomBean> deviceAndGroupInRoomBeans, final IResultCallback resultCallback) {
        // The list that is sent is the same object that is later written to the cache on success.
        final List<DeviceAndGroupInRoomBean> groups = deviceAndGroupInRoomBeans;
        deviceBusiness.saveRoomRelations(roomId, groups, new Business.ResultListener<ArrayList<RoomDeviceResponseBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<RoomDeviceResponseBean> bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<RoomDeviceResponseBean> bizResult, String apiName) {
                // The cache is updated first; the server's response then supplies the display
                // order for each returned device or group.
                ThingHomeRelationCacheManager.getInstance().addDevGroupToRoom(groups, roomId);
                applyDisplayOrder(bizResult);
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void addGroupsToRoom(List<Long> groupIds, final IResultCallback resultCallback) {
        final List<Long> groups = groupIds;
        // Same request as addDevicesToRoom, but the children are group ids typed GROUP.
        deviceBusiness.saveSelectedRelations(groups, BizParentTypeEnum.GROUP, roomId, BizParentTypeEnum.ROOM, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                ThingHomeRelationCacheManager.getInstance().addGroupListToRoom(roomId, groups);
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void addGroupToRoom2(final Long groupId, final IResultCallback resultCallback) {
        final Long groups = groupId;
        deviceBusiness.addRelation(groups, BizParentTypeEnum.GROUP, roomId, BizParentTypeEnum.ROOM, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                // The previous room is found through the relation cache itself, whereas addDevice
                // asks the home plugin's data. A group with no cached room is simply added.
                RoomBean roomBean = ThingHomeRelationCacheManager.getInstance().getRoomBeanByGroup(groupId);
                if (roomBean != null) {
                    ThingHomeRelationCacheManager.getInstance().removeGroupFromRoom(roomBean.getRoomId(), groupId);
                }
                ThingHomeRelationCacheManager.getInstance().addGroupToRoom(roomId, groups);
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }


    @Override
    public void addRoomMembers(Object model, final IResultCallback resultCallback) {
        // The model object is passed on unchanged. Only display orders from the response are
        // applied; room membership in the cache is not touched.
        deviceBusiness.sortRelations(model, roomId, BizParentTypeEnum.ROOM, new Business.ResultListener<ArrayList<RoomDeviceResponseBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<RoomDeviceResponseBean> bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<RoomDeviceResponseBean> bizResult, String apiName) {
                applyDisplayOrder(bizResult);
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Releases both business helpers that were created in the constructor.
     */
    @Override
    public void onDestroy() {
        roomBusiness.onDestroy();
        deviceBusiness.onDestroy();
    }

    @Override
    public void removeDevice(final String deviceId, final IResultCallback resultCallback) {
        deviceBusiness.removeRelation(deviceId, BizParentTypeEnum.DEVICE, roomId, BizParentTypeEnum.ROOM, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                // Drops the device from this room's cache entry only; other rooms and plugin data
                // are left as they are.
                ThingHomeRelationCacheManager.getInstance().removeDevFromRoom(roomId, deviceId);
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void removeGroup(final Long groupId, final IResultCallback resultCallback) {
        deviceBusiness.removeRelation(groupId, BizParentTypeEnum.GROUP, roomId, BizParentTypeEnum.ROOM, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                // Mirrors removeDevice for a group id.
                ThingHomeRelationCacheManager.getInstance().removeGroupFromRoom(roomId, groupId);
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }


    @Override
    public void updateIcon(final File pngFile, final IResultCallback resultCallback) {
        // The name is the current millis followed by a random 0 to 99, e.g. "100042.png".
        String fileName = System.currentTimeMillis() + String.valueOf(new SecureRandom().nextInt(100)) + ".png";
        // Step 1 of 3: ask for a signed upload slot under the generated file name. A failure here
        // ends the chain with the response's error.
        roomBusiness.getStorageUploadSign(fileName, new Business.ResultListener<StorageSignV3>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, StorageSignV3 bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(final BusinessResponse bizResponse, final StorageSignV3 bizResult, String apiName) {
                // Step 2: PUT the PNG to the signed URL. The inner callback runs on whatever
                // thread uploadToCloud reports from.
                uploadToCloud(bizResult, pngFile, new IBooleanCallback() {
                    @Override
                    public void onSuccess() {
                        // bizResult here is the StorageSignV3 from step 1. The listener below
                        // declares its own String bizResult, which shadows it inside that
                        // listener.
                        String url = bizResult.getCloudKey();
                        // Step 3: the cloud key, not the upload URL, is saved as the room
                        // background. No local cache is updated after this succeeds.
                        roomBusiness.updateRoomBackground(roomId, url, new Business.ResultListener<String>() {
                            @Override
                            public void onFailure(BusinessResponse bizResponse, String bizResult, String apiName) {
                                if (resultCallback != null) {
                                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                                }
                            }

                            @Override
                            public void onSuccess(BusinessResponse bizResponse, String bizResult, String apiName) {
                                if (resultCallback != null) {
                                    resultCallback.onSuccess();
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String errorCode, String errorMessage) {
                        // Upload errors pass straight through, e.g. "-1"/"error" for a missing
                        // URL, or the exception message used as both code and message.
                        if (resultCallback != null) {
                            resultCallback.onError(errorCode, errorMessage);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void moveDevGroupListFromRoom(List<DeviceAndGroupInRoomBean> deviceAndGroupInRoomBeans, final IResultCallback resultCallback) {
        final List<DeviceAndGroupInRoomBean> data = deviceAndGroupInRoomBeans;
        // The true flag and ROOM parent go to saveSelectedRelationsV2. The response is a list of
        // UniversalBean entries carrying id, type and display order.
        deviceBusiness.saveSelectedRelationsV2(roomId, BizParentTypeEnum.ROOM, data, true, new Business.ResultListener<ArrayList<UniversalBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<UniversalBean> bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<UniversalBean> bizResult, String apiName) {
                // replaceDevGroupToRoom is used here rather than an add, so the room's cached
                // contents become the sent list.
                ThingHomeRelationCacheManager.getInstance().replaceDevGroupToRoom(data, roomId);
                IThingHomePlugin homePlugin = (IThingHomePlugin) PluginManager.service(IThingHomePlugin.class);
                IThingGroupPlugin groupPlugin = (IThingGroupPlugin) PluginManager.service(IThingGroupPlugin.class);
                // Entry types are compared with HomeDataType values from the cache manager, not
                // BizParentTypeEnum as in applyDisplayOrder. Device entries need the home plugin
                // and group entries need the group plugin. Other types, and ids missing from the
                // caches, are skipped.
                for (UniversalBean bean : bizResult) {
                    if (homePlugin != null && bean.getType() == ThingHomeRelationCacheManager.HomeDataType.DEVICE.getType()) {
                        DeviceRespBean deviceRespBean = homePlugin.getDataInstance().getDevRespBean(bean.getId());
                        if (deviceRespBean != null) {
                            deviceRespBean.setDisplayOrder(bean.getDisplayOrder());
                        }
                    } else if (groupPlugin != null && bean.getType() == ThingHomeRelationCacheManager.HomeDataType.GROUP.getType()) {
                        GroupRespBean groupBean = groupPlugin.getGroupCacheInstance().getGroupRespBean(Long.valueOf(bean.getId()));
                        if (groupBean != null) {
                            groupBean.setDisplayOrder(bean.getDisplayOrder());
                        }
                    }
                }
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void removeRoom2(final IResultCallback resultCallback) {
        roomBusiness.dismissRoom(roomId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                // Only after the server confirms dismissal is the room dropped from the relation
                // cache.
                ThingHomeRelationCacheManager.getInstance().removeRoom(roomId);
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void updateRoom(final String name, final IResultCallback resultCallback) {
        roomBusiness.renameRoom(roomId, name, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {

                if (resultCallback != null) {
                    resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                // Renames the cached RoomBean in place through RoomCache, not the relation cache.
                // If the room is not cached, nothing local changes, but success is still reported.
                RoomBean bean = RoomCache.getInstance().getRoom(roomId);
                if (null != bean) {
                    bean.setName(name);
                }
                if (resultCallback != null) {
                    resultCallback.onSuccess();
                }
            }
        });
    }

    /**
     * Copies server display orders onto the cached beans; used after addDeviceGroup and
     * addRoomMembers. Example: an entry with GROUP type, id "42" and order 3 sets group 42's
     * display order to 3, if the group plugin is present and has that group. DEVICE entries go to
     * the home plugin's device beans. Entries of other types, or with no cached bean, are ignored.
     */
    public void applyDisplayOrder(ArrayList<RoomDeviceResponseBean> bizResult) {

        IThingHomePlugin homePlugin = (IThingHomePlugin) PluginManager.service(IThingHomePlugin.class);
        IThingGroupPlugin groupPlugin = (IThingGroupPlugin) PluginManager.service(IThingGroupPlugin.class);

        for (RoomDeviceResponseBean bean : bizResult) {
            if (groupPlugin != null && bean.getType() == BizParentTypeEnum.GROUP.getType()) {
                GroupRespBean groupBean = groupPlugin.getGroupCacheInstance().getGroupRespBean(Long.valueOf(bean.getId()));
                if (groupBean != null) {
                    groupBean.setDisplayOrder(bean.getDisplayOrder());
                }
            } else if (homePlugin != null && bean.getType() == BizParentTypeEnum.DEVICE.getType()) {
                DeviceRespBean deviceRespBean = homePlugin.getDataInstance().getDevRespBean(bean.getId());
                if (deviceRespBean != null) {
                    deviceRespBean.setDisplayOrder(bean.getDisplayOrder());
                }
            }
        }
    }


    // PUTs the file to the signed storage URL with the signed headers
    public final void uploadToCloud(StorageSignV3 storageSignV3, File file, final IBooleanCallback booleanCallback) {
        // Reports "-1"/"error" without touching the network when there is no sign or its URL is
        // empty.
        if (storageSignV3 == null || TextUtils.isEmpty(storageSignV3.getUrl())) {
            booleanCallback.onError("-1", "error");
            return;
        }
        // The body's media type is read from the signed headers. The loop below then copies every
        // signed header, Content-Type included, onto the request.
        MediaType mediaType = MediaType.parse(String.valueOf(storageSignV3.getHeaders().get("Content-Type")));
        Request.Builder builder = new Request.Builder().url(storageSignV3.getUrl()).put(RequestBody.create(mediaType, file));
        for (Map.Entry<String, String> entry : storageSignV3.getHeaders().entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        Request request = builder.build();

        // enqueue runs asynchronously, and OkHttp calls back on its own worker thread, not the
        // caller's.
        ThingSmartNetWork.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (booleanCallback != null) {
                    if (e != null) {
                        // The exception message is used as both the error code and the error text.
                        booleanCallback.onError(e.getMessage(), e.getMessage());
                    } else {
                        booleanCallback.onError("-1", "error");
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every branch; the body is never read.
                try (response) {
                    if (booleanCallback != null) {
                        if (response.isSuccessful()) {
                            booleanCallback.onSuccess();
                        } else {
                            // A non-2xx reply reports the HTTP status code as a string, with the
                            // status message.
                            booleanCallback.onError(String.valueOf(response.code()), response.message());
                        }
                    }
                }
            }
        });
    }

}
