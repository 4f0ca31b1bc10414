/*
 * Serves a single home, fixed by the id given at construction, by sending requests through several
 * business helpers and a local data loader and reporting every outcome through caller-supplied
 * callbacks. After a request succeeds, most methods also patch shared in-memory state, such as the
 * home-relation cache, room cache, home data cache, hidden-device cache and the device and group
 * plugin caches, so later local reads match the server. Reads such as getHome and getCurrentHome
 * try the relation cache first, with its rooms sorted by display order, and fall back to the
 * loader. Group work is handed to a group model taken from the group plugin when it is built.
 * onDestroy releases the helpers once the model is no longer needed.
 */
package com.calverex.sdk.home;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.bean.DeviceSortResponseBean;
import com.calverex.sdk.home.bean.RoomResponseBean;
import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.common.utils.SafeHandler;
import com.calverex.smart.android.mvp.model.BaseModel;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.api.IThingGroupModel;
import com.calverex.smart.home.sdk.api.IThingHomeRelationUpdateListener;
import com.calverex.smart.home.sdk.bean.DashBoardBean;
import com.calverex.smart.home.sdk.bean.DeviceAndGroupInHomeBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.home.sdk.bean.RoomInfoBean;
import com.calverex.smart.home.sdk.bean.WeatherBean;
import com.calverex.smart.home.sdk.builder.GroupCreateBuilder;
import com.calverex.smart.home.sdk.callback.IGetHomeWetherCallBack;
import com.calverex.smart.home.sdk.callback.IIGetHomeWetherSketchCallBack;
import com.calverex.smart.home.sdk.callback.IThingGetRoomListCallback;
import com.calverex.smart.home.sdk.callback.IThingHomeResultCallback;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.home.sdk.callback.IThingRoomResultCallback;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.interior.enums.BizParentTypeEnum;
import com.calverex.smart.sdk.ThingBaseSdk;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.CloudZigbeeGroupCreateBean;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.GroupBean;
import com.calverex.smart.sdk.bean.GroupDeviceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HomeModel extends BaseModel implements IHomeModel {
    public static final String TAG = "HomeKitModel";
    /**
     * Most requests and cache keys use this id; a few methods take a home id argument instead and
     * ignore it.
     */
    public final long homeId;
    public HomeBusiness homeBusiness;
    public RoomBusiness roomBusiness;
    public GroupMemberBusiness mSortBusiness;
    public DeviceBusiness sortBusiness;
    public DeviceInHomeBusiness mDeviceInHomeBusiness;
    public DeviceBizPropLoader homeDataManager;
    /**
     * Stays null when the group plugin is not registered; the group methods below call it without
     * a check, so they need the plugin to be present.
     */
    public IThingGroupModel mGroupModel;

    public HomeModel(long homeId) {
        // The base model gets a handler bound to the main looper; getHome posts cached results
        // through it, so those callbacks run on the main thread.
        super(ThingBaseSdk.getApplication(), new SafeHandler(Looper.getMainLooper()));
        this.homeId = homeId;
        this.homeBusiness = new HomeBusiness();
        this.roomBusiness = new RoomBusiness();
        this.mSortBusiness = new GroupMemberBusiness();
        this.sortBusiness = new DeviceBusiness();
        this.mDeviceInHomeBusiness = new DeviceInHomeBusiness();
        this.homeDataManager = new DeviceBizPropLoader(ThingBaseSdk.getApplication());
        // The plugin lookup can return null, so the group model is only created when a group
        // plugin exists.
        IThingGroupPlugin iThingGroupPlugin = PluginManager.service(IThingGroupPlugin.class);
        if (iThingGroupPlugin != null) {
            this.mGroupModel = iThingGroupPlugin.newGroupModelInstance();
        }
    }

    /**
     * Static accessor the anonymous callbacks use to read this model's home id.
     */
    public static long accessHomeId(HomeModel homeModel) {
        return homeModel.homeId;
    }

    /**
     * Synchronous read: a cache hit returns the relation-cache bean with its rooms already sorted;
     * otherwise the loader's locally stored copy for this home is returned.
     */
    public HomeBean getCurrentHome() {
        HomeBean homeBeanLoadHomeFromCache = loadHomeFromCache();
        if (homeBeanLoadHomeFromCache != null) {
            return homeBeanLoadHomeFromCache;
        }
        return this.homeDataManager.getHomeBeanFromLocal(this.homeId);
    }

    @Override
    public void addRoom(String name, final IThingRoomResultCallback iThingRoomResultCallback) {
        // Only the name is sent; the room id and display order are filled in from the server
        // response on success.
        final RoomBean roomBean = new RoomBean();
        roomBean.setName(name);
        this.roomBusiness.addRoom(roomBean, this.homeId, new Business.ResultListener<RoomResponseBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, RoomResponseBean roomResponseBean, String extra) {
                if (iThingRoomResultCallback != null) {
                    iThingRoomResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, RoomResponseBean roomResponseBean, String extra) {
                // The id and order are copied, and the room added to the relation cache, only when
                // a callback was passed.
                if (iThingRoomResultCallback != null) {
                    roomBean.setRoomId(roomResponseBean.getId());
                    roomBean.setDisplayOrder(roomResponseBean.getDisplayOrder());
                    // Putting the completed bean into the relation cache lets a later
                    // loadHomeFromCache include the new room without another request.
                    ThingHomeRelationCacheManager.getInstance().addRoomToHome(HomeModel.accessHomeId(HomeModel.this), roomBean);
                    iThingRoomResultCallback.onSuccess(roomBean);
                }
            }
        });
    }

    @Override
    public void bindNewConfigDevs(List<String> list, final IResultCallback iResultCallback) {
        // On success the caller is not told straight away: clearHomeCache refreshes this home's
        // device list, and the callback gets that refresh's result, so a failed refresh is
        // reported as an error even though the binding itself succeeded.
        this.homeBusiness.bindDevicesToGroup(this.homeId, list, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean bool, String extra) {
                if (iResultCallback != null) {
                    iResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean bool, String extra) {
                if (iResultCallback != null) {
                    HomeModel.accessClearHomeCache(HomeModel.this, iResultCallback);
                }
            }
        });
    }

    @Override
    public void dismissHome(final IResultCallback iResultCallback) {
        this.homeBusiness.dismissLocation(this.homeId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean bool, String extra) {
                if (iResultCallback != null) {
                    iResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean bool, String extra) {
                // The home is dropped from the local store only after the server confirms the
                // dismissal; on failure local data is left as it was.
                HomeLocalStore.removeHome(HomeModel.accessHomeId(HomeModel.this));
                if (iResultCallback != null) {
                    iResultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void getHomeDetail(final IThingHomeResultCallback iThingHomeResultCallback) {
        // The event center is told before the request is sent, so it sees the request whether or
        // not it later succeeds.
        HomeChangeEventCenter.getInstance().onHomeDetailRequested();
        this.homeDataManager.getHomeDetail(this.homeId, new HomeCallback2<HomeBean>() {
            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (iThingHomeResultCallback != null) {
                    iThingHomeResultCallback.onError(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(HomeBean homeBean) {
                if (iThingHomeResultCallback != null) {
                    iThingHomeResultCallback.onSuccess(homeBean);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The event center is told first, then each helper and the optional group model is
        // released.
        HomeChangeEventCenter.getInstance().onHomeDestroyed(this.homeId);
        this.homeBusiness.onDestroy();
        this.roomBusiness.onDestroy();
        this.mSortBusiness.onDestroy();
        this.sortBusiness.onDestroy();
        this.homeDataManager.onDestroy();
        IThingGroupModel iThingGroupModel = this.mGroupModel;
        if (iThingGroupModel != null) {
            iThingGroupModel.onDestroy();
        }
    }

    @Override
    public List<RoomBean> queryRoomInfoByDevice(List<DeviceBean> list) {
        // Maps each device to its cached room; devices with no cached room are skipped, an empty
        // list yields an empty result, and a null list throws when iterated.
        CopyOnWriteArrayList copyOnWriteArrayList = new CopyOnWriteArrayList();
        Iterator<DeviceBean> it = list.iterator();
        while (it.hasNext()) {
            RoomBean roomBeanBydevice = ThingHomeRelationCacheManager.getInstance().getRoomBeanBydevice(this.homeId, it.next().getDevId());
            if (roomBeanBydevice != null) {
                copyOnWriteArrayList.add(roomBeanBydevice);
            }
        }
        // Passing through a HashSet drops entries the set sees as equal, so two devices in the
        // same room give that room once; the result follows the set's iteration order, not the
        // input order.
        HashSet hashSet = new HashSet(copyOnWriteArrayList);
        copyOnWriteArrayList.clear();
        copyOnWriteArrayList.addAll(hashSet);
        return copyOnWriteArrayList;
    }

    @Override
    public List<RoomBean> queryRoomInfoByGroup(List<GroupBean> list) {
        // Same lookup as queryRoomInfoByDevice but keyed by group id, with the same skipping of
        // uncached groups and set-based removal of repeats.
        CopyOnWriteArrayList copyOnWriteArrayList = new CopyOnWriteArrayList();
        for (GroupBean groupBean : list) {
            RoomBean roomBeanByGroup = ThingHomeRelationCacheManager.getInstance().getRoomBeanByGroup(this.homeId, groupBean.getId());
            if (roomBeanByGroup != null) {
                copyOnWriteArrayList.add(roomBeanByGroup);
            }
        }
        HashSet hashSet = new HashSet(copyOnWriteArrayList);
        copyOnWriteArrayList.clear();
        copyOnWriteArrayList.addAll(hashSet);
        return copyOnWriteArrayList;
    }

    @Override
    public void queryRoomList(final IThingGetRoomListCallback iThingGetRoomListCallback) {
        // Fetches the room list from the server and converts it for the caller; no cache is
        // updated here.
        this.roomBusiness.listRooms(this.homeId, new Business.ResultListener<ArrayList<RoomResponseBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<RoomResponseBean> arrayList, String extra) {
                if (iThingGetRoomListCallback != null) {
                    iThingGetRoomListCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<RoomResponseBean> arrayList, String extra) {
                if (iThingGetRoomListCallback != null) {
                    iThingGetRoomListCallback.onSuccess(HomeBeanConverter.toRoomBeans(arrayList));
                }
            }
        });
    }

    @Override
    public void removeRoom(final long roomId, final IResultCallback iResultCallback) {
        this.roomBusiness.dismissRoom(roomId, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean bool, String extra) {
                if (iResultCallback != null) {
                    iResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean bool, String extra) {
                // The relation-cache entry is removed only after the server confirms, keeping
                // local rooms in step with the server.
                ThingHomeRelationCacheManager.getInstance().removeRoom(roomId);
                if (iResultCallback != null) {
                    iResultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void sortDevInHome(String homeIdString, List<DeviceAndGroupInHomeBean> list, final IResultCallback iResultCallback) {
        this.sortBusiness.updateDeviceSortList(homeIdString, list, new Business.ResultListener<ArrayList<DeviceSortResponseBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<DeviceSortResponseBean> arrayList, String extra) {
                if (iResultCallback != null) {
                    iResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<DeviceSortResponseBean> arrayList, String extra) {
                HomeModel.this.applyDisplayOrder(arrayList);
                if (iResultCallback != null) {
                    iResultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void sortHome(List<Long> list, final IResultCallback iResultCallback) {
        // Only sends the new order of home ids; no local cache is touched.
        this.homeBusiness.sortLocations(list, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean bool, String extra) {
                if (iResultCallback != null) {
                    iResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean bool, String extra) {
                if (iResultCallback != null) {
                    iResultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void sortRoom(List<Long> list, final IResultCallback iResultCallback) {
        // The server's returned room list carries the new display orders, which are written into
        // the room cache before success is reported.
        this.roomBusiness.sortRooms(list, new Business.ResultListener<ArrayList<RoomResponseBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<RoomResponseBean> arrayList, String extra) {
                if (iResultCallback != null) {
                    iResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<RoomResponseBean> arrayList, String extra) {
                RoomCache.getInstance().updateDisplayOrders(arrayList);
                if (iResultCallback != null) {
                    iResultCallback.onSuccess();
                }
            }
        });
    }

    @Override
    public void updateHome(final String name, final double lon, final double lat, final String geoName, final IResultCallback iResultCallback) {
        // The caller's onSuccess runs before the cached home is patched, so code reading the cache
        // inside that callback still sees the old values.
        this.homeBusiness.updateLocation(this.homeId, name, lon, lat, geoName, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean bool, String extra) {
                if (iResultCallback != null) {
                    iResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean bool, String extra) {
                if (iResultCallback != null) {
                    iResultCallback.onSuccess();
                }
                HomeBean home = HomeDataCache.getInstance().getHome(HomeModel.accessHomeId(HomeModel.this));
                // If the home is not in the home data cache there is nothing to patch, and the
                // local store is not updated either.
                if (home == null) {
                    return;
                }
                home.setName(name);
                double newLon = lon;
                // A coordinate of exactly 0.0 means "keep the old value": updateHome(name, 0.0,
                // 31.2, geo, cb) keeps the cached longitude and sets latitude to 31.2.
                if (newLon != 0.0d) {
                    home.setLon(newLon);
                }
                double newLat = lat;
                if (newLat != 0.0d) {
                    home.setLat(newLat);
                }
                // Name and geo name are set unconditionally, so a null argument is stored as null
                // in the cache.
                home.setGeoName(geoName);
                // Only the name is written to the persistent store; the coordinates and geo name
                // change only in the in-memory cache.
                HomeLocalStore.updateHomeName(HomeModel.accessHomeId(HomeModel.this), name);
            }
        });
    }

    /**
     * Static accessor letting the anonymous listener in bindNewConfigDevs run clearHomeCache on
     * this model.
     */
    public static void accessClearHomeCache(HomeModel homeModel, IResultCallback iResultCallback) {
        homeModel.clearHomeCache(iResultCallback);
    }

    @Override
    public void updateHome(final String name, final double lon, final double lat, final String geoName, final List<String> rooms, final boolean roomFlag, final IResultCallback iResultCallback) {
        // Same flow as the shorter updateHome, with the room names and room flag passed through to
        // the server; the room list is not applied to any local cache here.
        this.homeBusiness.updateLocationWithRooms(this.homeId, name, lon, lat, geoName, rooms, roomFlag, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean bool, String extra) {
                if (iResultCallback != null) {
                    iResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean bool, String extra) {
                if (iResultCallback != null) {
                    iResultCallback.onSuccess();
                }
                HomeBean home = HomeDataCache.getInstance().getHome(HomeModel.accessHomeId(HomeModel.this));
                if (home == null) {
                    return;
                }
                home.setName(name);
                double newLon = lon;
                if (newLon != 0.0d) {
                    home.setLon(newLon);
                }
                double newLat = lat;
                if (newLat != 0.0d) {
                    home.setLat(newLat);
                }
                home.setGeoName(geoName);
                HomeLocalStore.updateHomeName(HomeModel.accessHomeId(HomeModel.this), name);
            }
        });
    }

    /**
     * Returns the relation cache's own bean, not a copy, and sorts its room list in place, so the
     * cached home's rooms stay ordered for every holder.
     */
    public HomeBean loadHomeFromCache() {
        HomeBean homeBean = ThingHomeRelationCacheManager.getInstance().getHomeBean(this.homeId);
        if (homeBean == null) {
            return null;
        }
        sortRooms(homeBean.getRooms());
        return homeBean;
    }

    /**
     * Each entry is routed by its biz type: group entries update the group plugin cache, device
     * entries update the home plugin's device data, and entries of any other type, with a missing
     * plugin or with no cached bean are skipped.
     */
    public void applyDisplayOrder(List<DeviceSortResponseBean> list) {
        DeviceRespBean devRespBean;
        // Both plugins are looked up once per call rather than per entry.
        IThingHomePlugin iThingHomePlugin = PluginManager.service(IThingHomePlugin.class);
        IThingGroupPlugin iThingGroupPlugin = PluginManager.service(IThingGroupPlugin.class);
        for (DeviceSortResponseBean deviceSortResponseBean : list) {
            if (iThingGroupPlugin != null && deviceSortResponseBean.getBizType() == BizParentTypeEnum.GROUP.getType()) {
                GroupRespBean groupRespBean = iThingGroupPlugin.getGroupCacheInstance().getGroupRespBean(Long.valueOf(deviceSortResponseBean.getBizId()));
                if (groupRespBean != null) {
                    groupRespBean.setHomeDisplayOrder(deviceSortResponseBean.getHomeDisplayOrder());
                }
            } else if (iThingHomePlugin != null && deviceSortResponseBean.getBizType() == BizParentTypeEnum.DEVICE.getType() && (devRespBean = iThingHomePlugin.getDataInstance().getDevRespBean(deviceSortResponseBean.getBizId())) != null) {
                devRespBean.setHomeDisplayOrder(deviceSortResponseBean.getHomeDisplayOrder());
            }
        }
    }

    /**
     * Sorts a copy and then refills the same list object, so anyone holding the original reference
     * sees the new order; the lock is this model, so it only guards against concurrent calls on
     * the same instance.
     */
    public final synchronized void sortRooms(List<RoomBean> list) {
        List<RoomBean> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<RoomBean>() {
            @Override
            public int compare(RoomBean roomBean, RoomBean roomBean2) {
                // Ascending by display order: orders 3, 1, 2 become 1, 2, 3; Collections.sort is
                // stable, so rooms with equal orders keep their previous relative order.
                return roomBean.getDisplayOrder() - roomBean2.getDisplayOrder();
            }
        });
        list.clear();
        list.addAll(sorted);
    }

    public void getHome(final IThingHomeResultCallback iThingHomeResultCallback) {
        final HomeBean homeBeanLoadHomeFromCache = loadHomeFromCache();
        // A cache hit is delivered asynchronously through the main-thread handler; without a
        // cached home or without a handler the loader is asked instead.
        if (homeBeanLoadHomeFromCache != null && this.mHandler != null) {
            this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (iThingHomeResultCallback != null) {
                        iThingHomeResultCallback.onSuccess(homeBeanLoadHomeFromCache);
                    }
                }
            });
        } else {
            this.homeDataManager.getHomeDataFromLocal(this.homeId, new HomeChangeCallback<HomeBean>() {
                @Override
                public void onResult(HomeBean homeBean, boolean changed) {
                    if (iThingHomeResultCallback != null) {
                        iThingHomeResultCallback.onSuccess(homeBean);
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    if (iThingHomeResultCallback != null) {
                        iThingHomeResultCallback.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Fills in this home's id; note the group model receives the product id before the group name,
     * the reverse of this method's parameters.
     */
    public void createThreadGroup(String groupName, String productId, List<String> list, String parentId, IThingResultCallback<GroupRespBean> iThingResultCallback) {
        this.mGroupModel.createThreadGroup(this.homeId, productId, groupName, list, parentId, iThingResultCallback);
    }

    /**
     * Delegates to the group model with this home's id added.
     */
    public void getThreadGroupDeviceList(long groupId, String productId, String parentId, IThingResultCallback<List<GroupDeviceBean>> iThingResultCallback) {
        this.mGroupModel.getThreadGroupDeviceList(this.homeId, groupId, productId, parentId, iThingResultCallback);
    }

    /**
     * Delegates to the group model with this home's id; the new group's id comes back through the
     * callback.
     */
    public void createNewGroup(String productId, String groupName, List<String> list, IThingResultCallback<Long> iThingResultCallback) {
        this.mGroupModel.createNewGroup(this.homeId, productId, groupName, list, iThingResultCallback);
    }

    /**
     * Passes the builder straight through; no home id is added here.
     */
    public void createCommonGroup(GroupCreateBuilder groupCreateBuilder, IThingResultCallback<Long> iThingResultCallback) {
        this.mGroupModel.createCommonGroup(groupCreateBuilder, iThingResultCallback);
    }

    /**
     * The mesh id goes first and this home's id second in the group model call.
     */
    public void createZigbeeEmptyGroup(String meshId, String groupName, int groupType, String productId, IThingResultCallback<CloudZigbeeGroupCreateBean> iThingResultCallback) {
        this.mGroupModel.createZigbeeEmptyGroup(meshId, this.homeId, groupName, groupType, productId, iThingResultCallback);
    }

    @Override
    public void getGroupDeviceList(long groupId, String productId, IThingResultCallback<List<GroupDeviceBean>> iThingResultCallback) {
        // Delegates to the group model with this home's id added.
        this.mGroupModel.getGroupDeviceList(this.homeId, groupId, productId, iThingResultCallback);
    }

    @Override
    public void getZigbeeGroupDeviceList(long groupId, String productId, String parentId, IThingResultCallback<List<GroupDeviceBean>> iThingResultCallback) {
        // Delegates to the group model with this home's id added, forwarding the parent id.
        this.mGroupModel.getZigbeeGroupDeviceList(this.homeId, groupId, productId, parentId, iThingResultCallback);
    }

    @Override
    public void notifyHomeRelationUpdate(long targetHomeId, IThingHomeRelationUpdateListener iThingHomeRelationUpdateListener) {
        // Collects the current group list from the group plugin cache, with no null check on the
        // plugin, and wraps it so the loader can compare relations for the target home, which may
        // differ from this model's home.
        List<GroupRespBean> groupRespBeanList = PluginManager.service(IThingGroupPlugin.class).getGroupCacheInstance().getGroupRespBeanList();
        ThingListDataBean thingListDataBean = new ThingListDataBean();
        thingListDataBean.setGroupBeen(groupRespBeanList);
        this.homeDataManager.fetchRelationUpdate(targetHomeId, thingListDataBean, iThingHomeRelationUpdateListener);
    }

    /**
     * Despite the name, this asks the loader to refresh this home's device list and maps its
     * result onto the callback, ignoring the Boolean value on success.
     */
    public final void clearHomeCache(final IResultCallback iResultCallback) {
        this.homeDataManager.refreshHomeDeviceList(this.homeId, new HomeCallback2<Boolean>() {
            @Override
            public void onSuccess(Boolean bool) {
                if (iResultCallback != null) {
                    iResultCallback.onSuccess();
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                if (iResultCallback != null) {
                    iResultCallback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * The filter map is sent as JSON; a null map or a serialization failure falls back to an empty
     * object "{}", so the request is still made.
     */
    public void getHomeDashboard(int type, Map<String, Object> map, final IGetHomeWetherCallBack iGetHomeWetherCallBack) {
        String json;
        if (map != null) {
            try {
                json = JSON.toJSONString(map);
            } catch (Exception e) {
                e.printStackTrace();
                json = "{}";
            }
        } else {
            json = "{}";
        }
        this.homeBusiness.listDashboards(this.homeId, type, json, new Business.ResultListener<ArrayList<DashBoardBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<DashBoardBean> arrayList, String extra) {
                // The callback is used without a null check here and in onSuccess, so callers must
                // pass one.
                iGetHomeWetherCallBack.onFailure(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<DashBoardBean> arrayList, String extra) {
                iGetHomeWetherCallBack.onSuccess(arrayList);
            }
        });
    }

    public void getHomeWeatherSketch(double lon, double lat, final IIGetHomeWetherSketchCallBack iIGetHomeWetherSketchCallBack) {
        // Weather is looked up by the given coordinates, not by this home's id; the callback must
        // not be null.
        this.homeBusiness.getWeather(lon, lat, new Business.ResultListener<WeatherBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, WeatherBean weatherBean, String extra) {
                iIGetHomeWetherSketchCallBack.onFailure(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, WeatherBean weatherBean, String extra) {
                iIGetHomeWetherSketchCallBack.onSuccess(weatherBean);
            }
        });
    }

    @Override
    public void getDeviceAndGroupInHome(final String homeIdString, final IThingResultCallback<ArrayList<DeviceAndGroupInHomeBean>> iThingResultCallback) {
        // The returned list is stored in the hidden-device cache under the numeric form of the id
        // string, so that string must parse as a long or Long.valueOf throws inside the callback;
        // the cache is only written when a callback was passed.
        this.mDeviceInHomeBusiness.queryHideList(homeIdString, new Business.ResultListener<ArrayList<DeviceAndGroupInHomeBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<DeviceAndGroupInHomeBean> arrayList, String extra) {
                if (iThingResultCallback != null) {
                    iThingResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<DeviceAndGroupInHomeBean> arrayList, String extra) {
                if (iThingResultCallback != null) {
                    HideDeviceListCache.getInstance().setHomeHideDevList(Long.valueOf(homeIdString), arrayList);
                    iThingResultCallback.onSuccess(arrayList);
                }
            }
        });
    }

    @Override
    public void updateDevicesInHome(final String homeIdString, final List<DeviceAndGroupInHomeBean> list, final Boolean bool, final IThingResultCallback<Boolean> iThingResultCallback) {
        // After server success the given entries are added to the hidden-device cache when the
        // flag is true and removed when false; the flag must not be null since it is unboxed, and
        // the callback gets the server's own Boolean result.
        this.mDeviceInHomeBusiness.saveHideList(homeIdString, list, bool, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean bool2, String extra) {
                if (iThingResultCallback != null) {
                    iThingResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean bool2, String extra) {
                if (iThingResultCallback != null) {
                    if (bool.booleanValue()) {
                        HideDeviceListCache.getInstance().addHomeHideDevList(Long.valueOf(homeIdString), list);
                    } else {
                        HideDeviceListCache.getInstance().removeHomeHideDevList(Long.valueOf(homeIdString), list);
                    }
                    iThingResultCallback.onSuccess(bool2);
                }
            }
        });
    }

    @Override
    public void getRoomInfo(long targetHomeId, long roomId, final IThingResultCallback<RoomInfoBean> iThingResultCallback) {
        // Uses the given home id rather than this model's id, and does not touch any cache.
        this.roomBusiness.getRoomInfo(targetHomeId, roomId, new Business.ResultListener<RoomInfoBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, RoomInfoBean roomInfoBean, String extra) {
                if (iThingResultCallback != null) {
                    iThingResultCallback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, RoomInfoBean roomInfoBean, String extra) {
                if (iThingResultCallback != null) {
                    iThingResultCallback.onSuccess(roomInfoBean);
                }
            }
        });
    }
}
