/*
 * Keeps a home's devices, groups, meshes, rooms and product data in memory and in preferences. It
 * starts combined network requests, then parses the returned lists into the device, group, mesh
 * and beacon plugin caches and into the home-relation cache, and saves JSON snapshots per home.
 * Results reach callers through a main-thread Handler, where dispatchResult also reports whether
 * the secondary request (product refs, biz props, standard configs) came back. Parsing fills the
 * plugin caches before it applies relations and sort order, because those later steps look beans
 * up in the caches. updateDeviceAndProductCache and removeDeviceCache rewrite the per-home device
 * and product lists while holding the shared lock.
 */
package com.calverex.sdk.home;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.home.bean.DeviceSortResponseBean;
import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.bean.ThingRelationListDataBean;
import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.sdk.home.cache.ThingHomeRelationCacheManager;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.mvp.model.BaseModel;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.api.IThingHomeRelationUpdateListener;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.home.sdk.bean.HomeBean;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.home.sdk.bean.RoomBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.interior.api.IThingBlePlugin;
import com.calverex.smart.interior.api.IThingBlueMeshPlugin;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.api.IThingGroupPlugin;
import com.calverex.smart.interior.api.IThingHomePlugin;
import com.calverex.smart.interior.api.IThingMqttPlugin;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.interior.enums.BizParentTypeEnum;
import com.calverex.smart.interior.log.IThingLogPlugin;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.bean.BlueMeshBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;
import com.calverex.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class DeviceBizPropLoader extends BaseModel {

    /**
     * Tag for every log line in this class except the two in fetchRelationUpdate, which log under
     * a lowercase literal instead.
     */
    public static final String LOG_TAG = "HomeCacheModel";
    /**
     * Prefix of the per-home preference key that holds the serialized ThingListDataBean snapshot.
     * The numeric home id is appended directly with no separator, so home 42 is stored under this
     * prefix followed by 42.
     */
    public static final String HOME_DATA_V1_KEY = "s_home_data_v1";
    public static final String HOME_LIST_KEY = HomeCacheKeys.HOME_LIST_DATA;
    /**
     * Old per-home key. getLocalHomeDataJson only deletes entries under it and never returns their
     * content.
     */
    public static final String HOME_DATA_LEGACY_KEY = "s_home_data";
    /**
     * getHomeDetail subscribes to this prefix joined with the home id, so home 42 gives the topic
     * "m/ug/42".
     */
    public static final String MQTT_GROUP_TOPIC_PREFIX = "m/ug/";
    /**
     * Monitor held by parseHomeDataAsync while it starts a parse task. updateDeviceAndProductCache
     * and removeDeviceCache hold it around their read-modify-write of preference lists, so two
     * such edits cannot interleave and lose each other's changes.
     */
    public Object lock = new Object();
    /**
     * Network API shared by every request task built here. It is created on HomeListThread's
     * handler and torn down in onDestroy.
     */
    public final HomeDetailApi homeBusiness;
    /**
     * Main-looper handler. All callback deliveries and the delayed relation-update notifications
     * go through it, so callers always get results on the UI thread.
     */
    public final Handler mainHandler;

    public DeviceBizPropLoader(Context context) {
        super(context);
        // The handler callback treats any message whose obj is an IThingHomeRelationUpdateListener
        // as a relation-update notification. fetchRelationUpdate sends these with what 0, and
        // onDestroy removes what-0 messages.
        mainHandler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.obj instanceof IThingHomeRelationUpdateListener) {
                ((IThingHomeRelationUpdateListener) msg.obj).onRelationUpdate();
            }
            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // never reached.
            return true;
        });
        homeBusiness = new HomeDetailApi(HomeListThread.getHandler());
    }

    /**
     * Refreshes the device list by running the primary and the secondary list request together
     * inside one composite request. The Boolean result and the flag telling whether the secondary
     * request succeeded are forwarded through dispatchResult. The method returns at once and the
     * callback fires later.
     */
    public void refreshHomeDeviceList(long homeId, HomeCallback2<Boolean> callback) {
        PrimaryListRequest primaryRequest = new PrimaryListRequest(homeBusiness, homeId);
        SecondaryListRequest secondaryRequest = new SecondaryListRequest(homeBusiness, homeId);
        // The latch count, 2, equals the number of tasks added below. Keep the two equal when a
        // task is added or removed.
        DeviceListComposeRequest composeRequest = new DeviceListComposeRequest.Builder(new CountDownLatch(2))
                .addTask(primaryRequest)
                .addTask(secondaryRequest)
                .build(homeId);
        // Hands this loader to the composite request as its listener, so the request can call back
        // into this class with the data it fetched.
        composeRequest.setListener(this);
        composeRequest.setCallback(new HomeChangeCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result, boolean isSecondarySuccess) {
                L.i(LOG_TAG, String.format("reFreshHomeDeviceListCompose#onSuccess, isSecondarySuccess: %b", isSecondarySuccess));
                // A HomeChangeCallback receives the secondary flag through onResult. Any other
                // callback gets only onSuccess(result).
                dispatchResult(callback, result, isSecondarySuccess);
            }
            @Override
            public void onFailure(String errCode, String errMsg) {
                L.e(LOG_TAG, String.format("reFreshHomeDeviceListCompose#onFailure, errCode: %s, errMsg: %s", errCode, errMsg));
                // A null callback is allowed. The failure is then only logged.
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }
        });
        // Submitted through excutorDiscardOldestPolicy on the shared ThingExecutor, so the network
        // work never runs on the calling thread.
        ThingExecutor.getInstance().excutorDiscardOldestPolicy(composeRequest);
    }

    @Override
    public void onDestroy() {
        // Drops pending what-0 messages, including relation-update notifications still delayed by
        // fetchRelationUpdate, before the network API is released.
        mainHandler.removeMessages(0);
        homeBusiness.onDestroy();
    }

    /**
     * Loads a home from local storage by one of two paths. If there is no "s_home_detail" entry
     * for the home, it falls back to the v1 snapshot and hands that to AsyncHomeParseTask.
     * Otherwise LocalHomeDetailTask reads the detail entry. Missing data and task errors both end
     * in an empty HomeBean being sent as a success, not as onFailure. Every result is posted to
     * the main thread.
     */
    private void loadHomeDataLocal(long homeId,HomeCallback2<HomeBean> callback) {
        if (TextUtils.isEmpty(PreferencesUtil.getString("s_home_detail" + homeId, ""))) {
            L.i(LOG_TAG, "getHomeDataFromLocal not local home");
            String localHomeDataJson = getLocalHomeDataJson(homeId);
            if (!TextUtils.isEmpty(localHomeDataJson)) {
                // The snapshot JSON is parsed on the executor thread that runs this method, before
                // the background parse task starts.
                ThingListDataBean thingListDataBean = JSON.parseObject(localHomeDataJson, ThingListDataBean.class);
                // The flag is false because a cached snapshot has no fresh secondary response with
                // it.
                new AsyncHomeParseTask(thingListDataBean, false, new HomeCallback<HomeBean>() {

                    @Override
                    public void onComplete() {
                        L.d(LOG_TAG, "AyscnParseHomeDetailTask onComplete");
                    }

                    @Override
                    public void onSuccess(HomeBean data) {
                        L.d(LOG_TAG, "AyscnParseHomeDetailTask onComplete");
                        // Sent with isSecondarySuccess false for the same reason: the data is
                        // local and no secondary request ran.
                        mainHandler.post(() -> dispatchResult(callback, data, false));
                    }

                    @Override
                    public void onError(Exception e) {
                        mainHandler.post(() -> notifyEmptyHome(callback));
                        L.d(LOG_TAG, "AyscnParseHomeDetailTask onError");
                    }
                }).start();
                return;
            }
            // There is neither a detail entry nor a snapshot, so the caller gets an empty HomeBean
            // instead of waiting forever.
            mainHandler.post(() -> notifyEmptyHome(callback));
            return;
        }
        new LocalHomeDetailTask(homeId, new HomeCallback<HomeBean>() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSuccess(HomeBean data) {
                mainHandler.post(() -> dispatchResult(callback, data, false));
            }

            @Override
            public void onError(Exception e) {
                // A failed local parse is logged and turned into an empty HomeBean, so callers see
                // the same outcome as a home with no cache.
                e.printStackTrace();
                L.i(LOG_TAG, "getHomeDataFromLocal err:" + e.getMessage());
                mainHandler.post(() -> notifyEmptyHome(callback));
            }
        }).parseLocalHome();
    }

    /**
     * The synchronized keyword covers only the submission. The load itself runs on the executor's
     * single thread, so back-to-back calls are served in the order they were submitted.
     */
    public synchronized void getHomeDataFromLocal(long homeId, HomeCallback2<HomeBean> callback) {
        L.d(LOG_TAG, "getHomeDataFromLocal ");
        ThingExecutor.getInstance().executeSingleThread(() -> loadHomeDataLocal(homeId, callback));
    }

    /**
     * Reports an empty HomeBean as a success with isSecondarySuccess false. Callers must therefore
     * check the bean's content rather than rely on onFailure.
     */
    private void notifyEmptyHome(HomeCallback2<HomeBean> callback) {
        dispatchResult(callback, new HomeBean(), false);
    }

    /**
     * Synchronous counterpart of getHomeDataFromLocal that runs on the caller's thread. It returns
     * null when no "s_home_detail" entry exists and does not fall back to the v1 snapshot.
     */
    public synchronized HomeBean getHomeBeanFromLocal(long homeId) {
        if (TextUtils.isEmpty(PreferencesUtil.getString("s_home_detail" + homeId, ""))) {
            return null;
        }
        HomeInfoLoader homeInfoLoader = new HomeInfoLoader(homeId);
        return homeInfoLoader.loadHomeBean();
    }

    /**
     * Reads the v1 local cache; a leftover legacy entry is removed.
     */
    public final String getLocalHomeDataJson(long homeId) {
        String localHomeDataJson = PreferencesUtil.getString(HOME_DATA_V1_KEY + homeId);
        if (!TextUtils.isEmpty(localHomeDataJson)) {
            return localHomeDataJson;
        }
        // Returns null, not an empty string, when no v1 entry exists. A leftover legacy value is
        // deleted but not returned, so callers then behave as if there were no local data.
        String legacyHomeDataJson = PreferencesUtil.getString(HOME_DATA_LEGACY_KEY + homeId);
        if (!TextUtils.isEmpty(legacyHomeDataJson)) {
            PreferencesUtil.remove(HOME_DATA_LEGACY_KEY + homeId);
        }
        return null;
    }

    /**
     * Overwrites the v1 snapshot for the home. It is the write side of getLocalHomeDataJson.
     */
    public final void saveHomeDataJson(long homeId, String json) {
        PreferencesUtil.set(HOME_DATA_V1_KEY + homeId, json);
    }

    /**
     * Single exit point for success results. A null callback is ignored. A HomeChangeCallback gets
     * onResult(value, flag). Any other HomeCallback2 gets onSuccess(value) and loses the flag. For
     * example, dispatchResult(cb, bean, true) on a plain callback calls only cb.onSuccess(bean).
     */
    public final <T> void dispatchResult(HomeCallback2<T> callback, T value, boolean isSecondarySuccess) {
        if (callback == null) {
            return;
        }
        if (callback instanceof HomeChangeCallback) {
            ((HomeChangeCallback<T>) callback).onResult(value, isSecondarySuccess);
        } else {
            callback.onSuccess(value);
        }
    }

    /**
     * Rebuilds a home from the primary list and, if present, the secondary list, in this order:
     * products, shared devices and groups, own devices and groups, the various meshes and beacons,
     * then the HomeBean with its rooms. After that come the home relations, the relation JSON and
     * the sort order. The final bean is read back from the relation cache and posted to the main
     * thread. Any exception leaves that bean null, and the caller receives onFailure. A plugin
     * that is unavailable makes its steps skipped, not failed.
     */
    public void parseHomeData(ThingListDataBean thingListDataBean, ThingSecondaryListDataBean secondaryListDataBean,HomeCallback2<HomeBean> callback) {
        // A non-null secondary bean is the only sign that the secondary request succeeded. The
        // flag decides whether device extras are filled and whether rooms are linked from the
        // HomeBean.
        boolean isSecondaryRequestSuccess = secondaryListDataBean != null;
        L.i(LOG_TAG, "isSecondaryRequestSuccess: " + isSecondaryRequestSuccess);
        long initTime = System.currentTimeMillis();
        HomeBean finalHomeBean = null;
        try {
            IThingDevicePlugin thingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
            IThingGroupPlugin thingGroupPlugin = PluginManager.service(IThingGroupPlugin.class);
            IThingBlueMeshPlugin thingBlueMeshPlugin = PluginManager.service(IThingBlueMeshPlugin.class);
            IThingBlePlugin bleListenerPlugin = PluginManager.service(IThingBlePlugin.class);

            // Products are registered before devices, so device lookups keyed by product id can
            // find them.
            if (thingListDataBean.getProductBeen() != null && thingDevicePlugin != null) {
                thingDevicePlugin.getThingSmartDeviceInstance().addProductList(thingListDataBean.getProductBeen());
            }
            L.i(LOG_TAG, "parseHomeDataCompat 1: " + (System.currentTimeMillis() - initTime));

            if (thingListDataBean.getDeviceRespShareList() != null && thingListDataBean.getDeviceRespShareList().size() > 0 && thingDevicePlugin != null) {
                for (DeviceRespBean deviceRespShareBean : thingListDataBean.getDeviceRespShareList()) {
                    deviceRespShareBean.setIsShare(true);
                    // Extras are attached only when secondary data arrived. fillDeviceExtras reads
                    // the patch cache and the device plugin caches, which otherwise hold only what
                    // was stored earlier.
                    if (isSecondaryRequestSuccess) {
                        L.i(LOG_TAG, "parseHomeDataCompat 2: " + (System.currentTimeMillis() - initTime));
                        fillDeviceExtras(deviceRespShareBean);
                        L.i(LOG_TAG, "parseHomeDataCompat 3: " + (System.currentTimeMillis() - initTime));
                    }
                }
                // The whole shared list, now marked as shared, is added in one call after the
                // loop, not device by device.
                thingDevicePlugin.getThingSmartDeviceInstance().addDevList(thingListDataBean.getDeviceRespShareList());
            }

            L.i(LOG_TAG, "parseHomeDataCompat 4: " + (System.currentTimeMillis() - initTime));

            if (thingListDataBean.getGroupRespShareList() != null && thingListDataBean.getGroupRespShareList().size() > 0 && thingGroupPlugin != null) {
                // Shared groups are marked the same way before they enter the group cache, so the
                // cache can tell them apart from the home's own groups.
                for (GroupRespBean groupRespShareBean : thingListDataBean.getGroupRespShareList()) {
                    groupRespShareBean.setShare(true);
                }
                thingGroupPlugin.getGroupCacheInstance().addGroupList(thingListDataBean.getGroupRespShareList());
            }

            L.i(LOG_TAG, "parseHomeDataCompat 5: " + (System.currentTimeMillis() - initTime));

            if (thingListDataBean.getDeviceRespBeen() != null && thingDevicePlugin != null) {
                // Own devices get the same conditional extras as shared devices. They are not
                // flagged as shared.
                if (isSecondaryRequestSuccess) {
                    for (DeviceRespBean deviceRespShareBean : thingListDataBean.getDeviceRespBeen()) {
                        fillDeviceExtras(deviceRespShareBean);
                    }
                }
                L.i(LOG_TAG, "parseHomeDataCompat 5-6 1: " + (System.currentTimeMillis() - initTime));
                thingDevicePlugin.getThingSmartDeviceInstance().addDevList(thingListDataBean.getDeviceRespBeen());
                L.i(LOG_TAG, "parseHomeDataCompat 5-6 2: " + (System.currentTimeMillis() - initTime));
            }

            L.i(LOG_TAG, "parseHomeDataCompat 6: " + (System.currentTimeMillis() - initTime));

            if (thingListDataBean.getGroupBeen() != null && thingGroupPlugin != null) {
                L.i(LOG_TAG, "parseHomeDataCompat 6-7 2: " + (System.currentTimeMillis() - initTime));
                thingGroupPlugin.getGroupCacheInstance().addGroupList(thingListDataBean.getGroupBeen());
                L.i(LOG_TAG, "parseHomeDataCompat 6-7 3: " + (System.currentTimeMillis() - initTime));
            }

            L.i(LOG_TAG, "parseHomeDataCompat 7: " + (System.currentTimeMillis() - initTime));

            // Classic mesh, SIG mesh and BLE mesh lists each go to their own manager of the same
            // mesh plugin, and each is skipped when its list is null.
            if (thingListDataBean.getMeshBeen() != null && thingBlueMeshPlugin != null) {
                thingBlueMeshPlugin.getMeshInstance().updateBuleMesh(thingListDataBean.getMeshBeen());
            }

            L.i(LOG_TAG, "parseHomeDataCompat 8: " + (System.currentTimeMillis() - initTime));

            if (thingListDataBean.getSigMeshBeen() != null && thingBlueMeshPlugin != null) {
                thingBlueMeshPlugin.getSigMeshInstance().updateSigMesh(thingListDataBean.getSigMeshBeen());
            }

            if (thingListDataBean.getBleMeshBeen() != null && thingBlueMeshPlugin != null) {
                thingBlueMeshPlugin.getBleMeshManager().updateBleMeshBean(thingListDataBean.getBleMeshBeen());
            }

            L.i(LOG_TAG, "parseHomeDataCompat 9: " + (System.currentTimeMillis() - initTime));

            if (thingListDataBean.getBeacons() != null && bleListenerPlugin != null) {
                bleListenerPlugin.getThingBeaconManager().updateBeaconMesh(thingListDataBean.getBeacons());
            }

            L.i(LOG_TAG, "parseHomeDataCompat 10: " + (System.currentTimeMillis() - initTime));

            // Converts the server's home response into the SDK HomeBean. Its rooms feed both
            // RoomCache and, when secondary data is missing, the home-room links below.
            HomeBean homeBean = HomeBeanConverter.toHomeBean(thingListDataBean.getHomeResponseBean());
            L.i(LOG_TAG, "parseHomeDataCompat 11: " + (System.currentTimeMillis() - initTime));

            RoomCache.getInstance().putRooms(homeBean.getRooms());
            L.i(LOG_TAG, "parseHomeDataCompat 11-2: " + (System.currentTimeMillis() - initTime));

            // The home is stored before any relation is added, so the later addXToHome calls refer
            // to a home the relation cache already holds.
            ThingHomeRelationCacheManager.getInstance().putHomeBean(homeBean);
            L.i(LOG_TAG, "parseHomeDataCompat 12: " + (System.currentTimeMillis() - initTime));

            saveDeviceRelations(homeBean.getHomeId(), thingListDataBean);
            L.i(LOG_TAG, "parseHomeDataCompat 13: " + (System.currentTimeMillis() - initTime));

            // Links rooms from the HomeBean's own room list only when the secondary request
            // failed. When it succeeded, this step is skipped.
            if (!isSecondaryRequestSuccess) {
                addRoomsToHome(homeBean.getHomeId(), homeBean.getRooms());
            }
            L.i(LOG_TAG, "parseHomeDataCompat 14: " + (System.currentTimeMillis() - initTime));

            /**
             * parse relation.
             */
            if (!TextUtils.isEmpty(thingListDataBean.getRelation())) {
                try {
                    applyRelationJson(thingListDataBean.getRelation(), homeBean.getHomeId(), thingListDataBean);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            L.d(LOG_TAG, "homeBean parseSortList ");
            L.i(LOG_TAG, "parseHomeDataCompat 15: " + (System.currentTimeMillis() - initTime));
            // Runs after the relation JSON. For a device present in both, a displayOrder of 3 from
            // the relation children is replaced by, say, 5 from the sort list.
            applySortOrder(thingListDataBean);
            L.i(LOG_TAG, "parseHomeDataCompat 16: " + (System.currentTimeMillis() - initTime));
            // The bean is read back from the relation cache, not taken from the local homeBean, so
            // the caller sees the cached state after all relation updates.
            finalHomeBean = ThingHomeRelationCacheManager.getInstance().getHomeBean(homeBean.getHomeId());
            L.d(LOG_TAG, "homeBean1 getHomeBean");
            L.i(LOG_TAG, "parseHomeDataCompat 17: " + (System.currentTimeMillis() - initTime));
        } catch (Exception e) {
            // Any exception above leaves finalHomeBean null, and the main-thread block below turns
            // that into onFailure.
            e.printStackTrace();
        }

        // Effectively final copy needed because the anonymous Runnable captures it.
        HomeBean finalHomeBean1 = finalHomeBean;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finalHomeBean1 != null) {
                    L.d(LOG_TAG, "finalHomeBean getDeviceList: ");
                    dispatchResult(callback, finalHomeBean1, isSecondaryRequestSuccess);
                } else {
                    if (callback != null) {
                        // Failure code and message sent when parsing threw. A null callback skips
                        // the report.
                        callback.onFailure("1203430", "get home failure");
                    }
                }
            }
        });
    }

    /**
     * Parses with no secondary data, so no extras are filled and rooms are linked from the
     * HomeBean.
     */
    public final void parseHomeData(ThingListDataBean thingListDataBean, HomeCallback2<HomeBean> callback) {
        parseHomeData(thingListDataBean, null, callback);
    }

    /**
     * Parses on a background AsyncHomeParseTask. The lock is held only while the task is built and
     * started, not while it runs, so it orders task starts, not parse completion.
     */
    public void parseHomeDataAsync(final ThingListDataBean thingListDataBean, ThingSecondaryListDataBean secondaryListDataBean, HomeCallback2<HomeBean> callback) {
        synchronized (lock) {
            new AsyncHomeParseTask(thingListDataBean, secondaryListDataBean != null, new HomeCallback<HomeBean>() {

                @Override
                public void onComplete() {
                    L.d(LOG_TAG, "AyscnParseHomeDetailTask onComplete");
                }

                @Override
                public void onSuccess(HomeBean data) {
                    L.d(LOG_TAG, "AyscnParseHomeDetailTask onCallBack");
                    // The secondary flag is worked out again from the captured secondary bean when
                    // the result reaches the main thread.
                    mainHandler.post(() -> notifyResult(callback, data, secondaryListDataBean));
                }

                private void notifyResult(HomeCallback2<HomeBean> callback, HomeBean data, ThingSecondaryListDataBean secondaryListDataBean) {
                    boolean isSecondarySuccess = secondaryListDataBean != null;
                    dispatchResult(callback, data, isSecondarySuccess);
                }

                @Override
                public void onError(Exception e) {
                    // A parse error reaches the caller as an empty HomeBean success, never as
                    // onFailure.
                    mainHandler.post(() -> notifyEmpty(callback, secondaryListDataBean));
                    L.d(LOG_TAG, "AyscnParseHomeDetailTask onError");
                }

                private void notifyEmpty(HomeCallback2<HomeBean> callback, ThingSecondaryListDataBean secondaryListDataBean) {
                    boolean isSecondarySuccess = secondaryListDataBean != null;
                    dispatchResult(callback, new HomeBean(), isSecondarySuccess);
                }
            }).start();
        }
    }

    /**
     * Fetches the full home detail. It first subscribes to the group topic for the home with a
     * null listener, when the MQTT plugin is available. The caller's callback is wrapped in
     * HomeCallbackWrapper before the request starts.
     */
    public void getHomeDetail(long homeId, HomeCallback2<HomeBean> callback) {
        IThingMqttPlugin mqttPlugin = PluginManager.service(IThingMqttPlugin.class);
        if (mqttPlugin != null) {
            mqttPlugin.getMqttServerInstance().subscribe(MQTT_GROUP_TOPIC_PREFIX + homeId, null);
        }
        getHomeDetailInfo(homeId, new HomeCallbackWrapper(callback));
    }

    /**
     * Runs three tasks in one composite request: the home detail list, the secondary list, and the
     * local device info. This loader is set as the detail parser, and the total time from
     * submission to success is measured.
     */
    public final void getHomeDetailInfo(long homeId, HomeCallback2<HomeBean> callback) {
        HomeDetailInfoRequest task = new HomeDetailInfoRequest(homeBusiness, homeId);
        SecondaryListRequest secondaryTask = new SecondaryListRequest(homeBusiness, homeId);
        HomeLocalDeviceInfoTask localTask = new HomeLocalDeviceInfoTask(homeBusiness, homeId);

        // The latch count, 3, equals the number of tasks added below. Keep the two equal when the
        // task set changes.
        HomeDetailInfoComposeRequest composeTask = new HomeDetailInfoComposeRequest.Builder(new CountDownLatch(3))
                .addTask(task)
                .addTask(secondaryTask)
                .addTask(localTask)
                .build(homeId);
        composeTask.setDetailParser(this);
        // Captured before submission, so the total time includes the executor's queueing delay as
        // well as both network calls and the parse.
        long startTime = System.currentTimeMillis();
        composeTask.setCallback(new HomeChangeCallback<HomeBean>() {
            @Override
            public void onSuccess(HomeBean result, boolean isSecondarySuccess) {
                L.i(LOG_TAG, String.format("getHomeDetailInfoCompose#onSuccess, isSecondarySuccess: %b", isSecondarySuccess));
                // The timing event is sent only when a callback exists and only on success.
                if (callback != null) {
                    dispatchResult(callback, result, isSecondarySuccess);
                    long ret = System.currentTimeMillis() - startTime;
                    // Per-request durations are read from homeBusiness, which records them while
                    // its requests run.
                    sendApiTimeLog(homeId, homeBusiness.getListRequestDuration(), homeBusiness.getSecondaryRequestDuration(), ret);
                }
            }
            @Override
            public void onFailure(String errCode, String errMsg) {
                L.e(LOG_TAG, String.format("getHomeDetailInfoCompose#onFailure, errCode: %s, errMsg: %s", errCode, errMsg));
                if (callback != null) {
                    callback.onFailure(errCode, errMsg);
                }
            }
        });
        ThingExecutor.getInstance().excutorDiscardOldestPolicy(composeTask);
    }

    /**
     * Reports request timings through the log plugin when that plugin is available. The map
     * records the home id, both request durations and the total, with isLocalCache fixed to false.
     * Any exception is swallowed, so logging can never break a detail load.
     */
    public final synchronized void sendApiTimeLog(long homeId, long urlResponseTime, long batch2UrlResponseTime, long allTime) {
        try {
            IThingLogPlugin mLogPlugin = PluginManager.service(IThingLogPlugin.class);
            if (mLogPlugin != null) {
                HashMap<String, Object> maps = new HashMap<>();
                maps.put("owner_id", homeId);
                maps.put("urlResponseTime", urlResponseTime);
                maps.put("batch2urlResponseTime", batch2UrlResponseTime);
                maps.put("allTime", allTime);
                maps.put("isLocalCache", false);
                // The event key is passed unchanged as a literal.
                mLogPlugin.event("thing_sZGJhfSJ7as7OZaqkfU4ScTx92p9wy4X", maps);
                L.i(LOG_TAG, "api: sendApiTimeLog :batch1time:" + urlResponseTime + ";batch2time:" + batch2UrlResponseTime + "ms;alltime:" + allTime + "ms");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the relation list for a home and stores its sort entries on the given bean, which
     * changes the caller's object. It then applies the sort order first and the relation JSON
     * second, the reverse of parseHomeData. Relation children's display orders therefore win over
     * the sort list here. The listener is notified 500 ms later on the main thread. A failed fetch
     * is only logged, and the listener is not told.
     */
    public void fetchRelationUpdate(long homeId, ThingListDataBean thingListDataBean, IThingHomeRelationUpdateListener listener){
        homeBusiness.fetchRelationList(homeId, new HomeCallback2<ThingRelationListDataBean>() {
            @Override
            public void onSuccess(ThingRelationListDataBean data) {
                thingListDataBean.setDeviceSortResponseBeans(data.getDeviceSortResponseBeanList());
                applySortOrder(thingListDataBean);
                /**
                 * parse relation.
                 */
                if (!TextUtils.isEmpty(data.getRelation())) {
                    try {

                        // Relation parsing errors are caught here so the listener is still
                        // notified with the sort order already applied.
                        applyRelationJson(data.getRelation(), homeId, thingListDataBean);

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
                L.e("homeCacheModel", "update data");
                if (listener != null) {
                    // A what-0 message carrying the listener. The handler callback set in the
                    // constructor calls onRelationUpdate. onDestroy can cancel it within the 500
                    // ms delay.
                    mainHandler.sendMessageDelayed(mainHandler.obtainMessage(0, listener), 500);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                L.e("homeCacheModel", "update data");
            }
        });
    }

    /**
     * Applies a relation JSON object whose keys are BizParentTypeEnum type values written as
     * strings. Each entry has an "id" and a "children" object keyed the same way. The location and
     * mesh sections link rooms and mesh groups. The room section updates group localIds and device
     * display orders. The group section links groups to the home and devices to groups. A missing
     * section is skipped.
     */
    public final void applyRelationJson(String relationsJson, long homeId, ThingListDataBean  thingListDataBean) {

        IThingGroupPlugin groupPlugin = PluginManager.service(IThingGroupPlugin.class);
        JSONObject relationsJsonObject = JSON.parseObject(relationsJson);
        // Location entries link their child rooms to the home. Mesh entries link their child
        // groups to meshes and set the groups' localId and meshId.
        addRoomsFromLocations(homeId,relationsJsonObject.getJSONArray(String.valueOf(BizParentTypeEnum.LOCATION.getType())));
        addGroupsToMesh(relationsJsonObject.getJSONArray(String.valueOf(BizParentTypeEnum.MESH.getType())));
        JSONArray rooms = relationsJsonObject.getJSONArray(String.valueOf(BizParentTypeEnum.ROOM.getType()));
        if (rooms != null){
            for (JSONObject roomObject: (JSONObject[]) rooms.toArray(new JSONObject[0])) {
                // Room entries without an id are skipped completely, including their device
                // display orders.
                Long roomId = roomObject.getLong("id");
                if(roomId != null){
                    JSONObject children = roomObject.getJSONObject("children");
                    JSONArray groupsJSONArray = children.getJSONArray(String.valueOf(BizParentTypeEnum.GROUP.getType()));
                    // Group localIds inside rooms are updated only when the home list contains
                    // groups, because the lookups use the group cache those groups were added to.
                    if (groupsJSONArray != null && thingListDataBean.getGroupBeen() != null){
                        for (JSONObject groupObject: (JSONObject[]) groupsJSONArray.toArray(new JSONObject[0])) {
                            Long id = groupObject.getLong("id");
                            if(groupPlugin != null) {


                                GroupRespBean groupBean = groupPlugin.getGroupCacheInstance().getGroupRespBean(id);
                                if (groupBean != null) {
                                    // The localId is overwritten only when the key is present, so
                                    // an entry without it keeps the value set earlier.
                                    if (groupObject.getString("localId") != null) {
                                        groupBean.setLocalId(groupObject.getString("localId"));
                                    }
                                }
                            }
                        }
                    }

                    // Device display orders come from the room's children. A later applySortOrder
                    // call can overwrite them.
                    applyDeviceDisplayOrder(roomId, children);
                }
            }
        }
        // Top-level group entries link each group to the home. When the group plugin is available,
        // they also refresh the group's localId and link its child devices.
        JSONArray groups = relationsJsonObject.getJSONArray(String.valueOf(BizParentTypeEnum.GROUP.getType()));
        if(groups != null){
            for (JSONObject groupObject: (JSONObject[]) groups.toArray(new JSONObject[0])) {
                Long id = groupObject.getLong("id");
                if(id != null){
                    JSONObject children = groupObject.getJSONObject("children");
                    ThingHomeRelationCacheManager.getInstance().addGroupToHome(homeId, id);
                    if(groupPlugin != null) {
                        GroupRespBean groupBean = groupPlugin.getGroupCacheInstance().getGroupRespBean(id);
                                if (groupBean != null) {
                                    if (groupObject.getString("localId") != null) {
                                        groupBean.setLocalId(groupObject.getString("localId"));
                                    }
                                }
                        // Devices are linked to the group only inside the plugin check, so without
                        // the group plugin the group has no device links.
                        addDevicesToGroup(id , children);
                    }
                }
            }
        }
    }

    /**
     * Links each room of the HomeBean to the home by room id. A null list does nothing.
     */
    public final void addRoomsToHome(long homeId, List<RoomBean> roomBeans) {
        if(roomBeans != null) {
            for (RoomBean roomBean : roomBeans) {
                long roomId = roomBean.getRoomId();
                ThingHomeRelationCacheManager.getInstance().addRoomToHome(homeId,roomId);
            }
        }
    }

    @Deprecated
    public final void addRoomsFromLocations(long homeId, JSONArray locations) {
        if(locations != null){
            for (JSONObject locationObject: (JSONObject[]) locations.toArray(new JSONObject[0])) {
                JSONObject children = locationObject.getJSONObject("children");
                JSONArray rooms = children.getJSONArray(String.valueOf(BizParentTypeEnum.ROOM.getType()));
                if (rooms == null) {
                    continue;
                }
                for (JSONObject roomObject: (JSONObject[]) rooms.toArray(new JSONObject[0])) {
                    Long roomId = roomObject.getLong("id");
                    ThingHomeRelationCacheManager.getInstance()
                            .addRoomToHome(homeId,roomId);
                }
            }
        }
    }

    /**
     * Links each group under a mesh's children to that mesh id, which is a string here while group
     * ids are numbers. Unlike the room and group sections, localId and meshId are set without a
     * presence check, so a missing key sets the field to whatever getString returns.
     */
    public final void addGroupsToMesh(JSONArray meshes) {
        if(meshes != null){
            IThingGroupPlugin groupPlugin = PluginManager.service(IThingGroupPlugin.class);

            for (JSONObject meshObject: (JSONObject[]) meshes.toArray(new JSONObject[0])) {
                String meshId = meshObject.getString("id");

                JSONObject children = meshObject.getJSONObject("children");
                JSONArray groups = children.getJSONArray(String.valueOf(BizParentTypeEnum.GROUP.getType()));
                if(groups != null){
                    for (JSONObject groupObject: (JSONObject[]) groups.toArray(new JSONObject[0])) {
                        long groupId = groupObject.getLong("id");
                        ThingHomeRelationCacheManager.getInstance().addGroupToMesh(meshId, groupId);
                        if(groupPlugin != null) {
                            GroupRespBean groupBean = groupPlugin.getGroupCacheInstance().getGroupRespBean(groupId);
                            if (groupBean != null) {
                                groupBean.setLocalId(groupObject.getString("localId"));
                                groupBean.setMeshId(groupObject.getString("meshId"));
                            }
                        }
                    }
                }
            }
        }
    }

    public final void clearRelation2() {
        // Delegates to the relation cache's clearRelation, which empties the cached relations.
        ThingHomeRelationCacheManager.getInstance().clearRelation();
    }
    
    /**
     * Links each device id in the children's DEVICE array to the group in the relation cache. A
     * missing DEVICE array does nothing.
     */
    public final void addDevicesToGroup(Long groupId, JSONObject children){
        JSONArray devices = children.getJSONArray(String.valueOf(BizParentTypeEnum.DEVICE.getType()));
        if(devices != null){
            for (JSONObject deviceObjec: (JSONObject[]) devices.toArray(new JSONObject[0])) {
                String devId = deviceObjec.getString("id");
                int displayOrder = deviceObjec.getInteger("displayOrder");

                ThingHomeRelationCacheManager.getInstance().addDevToGroup(groupId, devId);
            }
        }
    }

    /**
     * Copies displayOrder from each DEVICE child onto the matching bean held by the home plugin's
     * data instance. Ids with no bean are logged and skipped. Without the home plugin, nothing is
     * written.
     */
    public final void applyDeviceDisplayOrder(long roomId, JSONObject children) {
        JSONArray devices = children.getJSONArray(String.valueOf(BizParentTypeEnum.DEVICE.getType()));
        if(devices != null){
            JSONObject[] jsonObjects = (JSONObject[]) devices.toArray(new JSONObject[0]);
            IThingHomePlugin homePlugin = PluginManager.service(IThingHomePlugin.class);
            for (JSONObject deviceObjec: jsonObjects) {
                String devId = deviceObjec.getString("id");
                int displayOrder = deviceObjec.getInteger("displayOrder");
                if (homePlugin != null) {
                    DeviceRespBean deviceRespBean = homePlugin.getDataInstance().getDevRespBean(devId);
                    if(deviceRespBean != null) {
                        deviceRespBean.setDisplayOrder(displayOrder);
                    } else {
                        L.e(LOG_TAG, "deviceRespBean ==null " + devId);
                    }
                }
            }
        }
    }

    /**
     * Records the home's membership links: classic and SIG meshes to the home; own devices to the
     * home and to their mesh; shared devices and groups to the personal share node; own groups to
     * the home. The timing logs mark each stage.
     */
    public final void saveDeviceRelations(long homeId, ThingListDataBean thingListDataBean) {
        long startTime = System.currentTimeMillis();
        if (thingListDataBean.getMeshBeen() != null && thingListDataBean.getMeshBeen().size() > 0) {
            for (BlueMeshBean meshBean : thingListDataBean.getMeshBeen()) {
                ThingHomeRelationCacheManager.getInstance().addMeshToHome(homeId, meshBean.getMeshId());
            }
        }
        L.i(LOG_TAG, "parseDevAndGroupRelation 1: " + (System.currentTimeMillis() - startTime));
        if (thingListDataBean.getSigMeshBeen() != null && thingListDataBean.getSigMeshBeen().size() > 0) {
            for (SigMeshBean sigMeshBean : thingListDataBean.getSigMeshBeen()) {
                ThingHomeRelationCacheManager.getInstance().addMeshToHome(homeId, sigMeshBean.getMeshId());
            }
        }
        L.i(LOG_TAG, "parseDevAndGroupRelation 2: " + (System.currentTimeMillis() - startTime));
        IThingHomePlugin homePlugin = PluginManager.service(IThingHomePlugin.class);
        if (thingListDataBean.getDeviceRespBeen() != null && thingListDataBean.getDeviceRespBeen().size() > 0) {
            for (DeviceRespBean deviceRespBean : thingListDataBean.getDeviceRespBeen()) {
                ThingHomeRelationCacheManager.getInstance().addDevToHome(homeId, deviceRespBean.getDevId());
                if (!TextUtils.isEmpty(deviceRespBean.getMeshId())) {
                    ThingHomeRelationCacheManager.getInstance().addDevToMesh(deviceRespBean.getMeshId(), deviceRespBean.getDevId());
                    if (homePlugin != null) {
                        // the device's mesh may itself belong to another mesh
                        DeviceRespBean meshDeviceBean = homePlugin.getDataInstance().getDevRespBean(deviceRespBean.getMeshId());
                        // For example, device d1 with meshId m1, where the bean for m1 has meshId
                        // m0, is added to both m1 and m0. Only one extra level is followed.
                        if (meshDeviceBean != null && !TextUtils.isEmpty(meshDeviceBean.getMeshId())) {
                            ThingHomeRelationCacheManager.getInstance().addDevToMesh(meshDeviceBean.getMeshId(), deviceRespBean.getDevId());
                        }
                    }
                }
            }
        }
        L.i(LOG_TAG, "parseDevAndGroupRelation 3: " + (System.currentTimeMillis() - startTime));
        // The share node is reset before the shared devices and groups from this list are
        // attached, so it reflects only the current response.
        ThingHomeRelationCacheManager.getInstance().resetShareNode();
        if (thingListDataBean.getDeviceRespShareList() != null && thingListDataBean.getDeviceRespShareList().size() > 0) {
            for (DeviceRespBean deviceRespShareBean : thingListDataBean.getDeviceRespShareList()) {
                ThingHomeRelationCacheManager.getInstance().addShareDevToPersonal(deviceRespShareBean.getDevId());
            }
        }
        L.i(LOG_TAG, "parseDevAndGroupRelation 4: " + (System.currentTimeMillis() - startTime));
        if (thingListDataBean.getGroupRespShareList() != null && thingListDataBean.getGroupRespShareList().size() > 0) {
            for (GroupRespBean groupRespShareBean : thingListDataBean.getGroupRespShareList()) {
                ThingHomeRelationCacheManager.getInstance().addShareGroupToPersonal(groupRespShareBean.getId());
            }
        }
        L.i(LOG_TAG, "parseDevAndGroupRelation 5: " + (System.currentTimeMillis() - startTime));
        if (thingListDataBean.getGroupBeen() != null && thingListDataBean.getGroupBeen().size() > 0) {
            for (GroupRespBean groupRespBean : thingListDataBean.getGroupBeen()) {
                ThingHomeRelationCacheManager.getInstance().addGroupToHome(homeId, groupRespBean.getId());
            }
        }
    }

    /**
     * Applies each sort entry according to its bizType. Group entries set both display orders on
     * the cached group. Device entries set them on the home plugin's bean. Both kinds link the
     * item to its room unless the room id string ends with "-1". For example, roomId "12" links
     * the item to room 12, while "-1" skips the link. Entries of any other type are ignored.
     */
    public final void applySortOrder(ThingListDataBean thingListDataBean) {

        List<DeviceSortResponseBean> deviceSortResponseBeans = thingListDataBean.getDeviceSortResponseBeans();
        if (deviceSortResponseBeans != null) {
            IThingHomePlugin homePlugin = PluginManager.service(IThingHomePlugin.class);
            IThingGroupPlugin groupPlugin = PluginManager.service(IThingGroupPlugin.class);
            for (DeviceSortResponseBean deviceSortResponseBean: deviceSortResponseBeans) {
                // Group bizIds are parsed with Long.valueOf, so a non-numeric id throws
                // NumberFormatException and ends the whole loop.
                if (groupPlugin != null && deviceSortResponseBean.getBizType() == BizParentTypeEnum.GROUP.getType()) {
                    GroupRespBean groupRespBean = groupPlugin.getGroupCacheInstance().getGroupRespBean(Long.valueOf(deviceSortResponseBean.getBizId()));
                    if(groupRespBean != null) {
                        groupRespBean.setHomeDisplayOrder(deviceSortResponseBean.getHomeDisplayOrder());
                        groupRespBean.setDisplayOrder(deviceSortResponseBean.getDisplayOrder());
                    }if(!deviceSortResponseBean.getRoomId().endsWith("-1")){
                        ThingHomeRelationCacheManager.getInstance().addGroupToRoom(Long.valueOf(deviceSortResponseBean.getRoomId()),Long.valueOf(deviceSortResponseBean.getBizId()));
                    }
                } else if (homePlugin != null && deviceSortResponseBean.getBizType() == BizParentTypeEnum.DEVICE.getType()) {
                    DeviceRespBean deviceRespBean = homePlugin.getDataInstance().getDevRespBean(deviceSortResponseBean.getBizId());
                    if(deviceRespBean != null) {
                        deviceRespBean.setHomeDisplayOrder(deviceSortResponseBean.getHomeDisplayOrder());
                        deviceRespBean.setDisplayOrder(deviceSortResponseBean.getDisplayOrder());
                    }
                    // Device entries pass the bizId string unchanged as the device id, while the
                    // room id is still parsed as a long.
                    if(!deviceSortResponseBean.getRoomId().endsWith(("-1"))){
                        ThingHomeRelationCacheManager.getInstance().addDevToRoom(Long.valueOf(deviceSortResponseBean.getRoomId()),deviceSortResponseBean.getBizId());
                    }
                }
            }

        }
    }

    @Deprecated
    public void getProductRefList(ArrayList<String> productIds, long homeId,IThingDataCallback<ArrayList<ProductRefBean>> dataCallback) {
        homeBusiness.fetchProductRefs(productIds, homeId, new Business.ResultListener<ArrayList<ProductRefBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<ProductRefBean> bizResult, String apiName) {
                L.e(LOG_TAG, "getProductRefList onFailure: " + bizResponse.getErrorMsg());
                if (dataCallback != null) {
                    dataCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<ProductRefBean> bizResult, String apiName) {
                L.d(LOG_TAG, "getProductRefList onSuccess: " + bizResult.size());
                if (dataCallback != null) {
                    dataCallback.onSuccess(bizResult);
                }
                IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
                if (devicePlugin != null) {
                    devicePlugin.getThingSmartDeviceInstance().putProductRefList(bizResult);
                }
            }
        });
    }

    @Deprecated
    public void getStandardProductConfigList(long productId, IThingDataCallback<ArrayList<ProductStandardConfig>> dataCallback) {
        homeBusiness.fetchProductStandardConfigs(productId, new Business.ResultListener<ArrayList<ProductStandardConfig>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<ProductStandardConfig> bizResult, String apiName) {
                L.e(LOG_TAG, "getStandardProductConfigList onFailure: " + bizResponse);
                if (dataCallback != null) {
                    dataCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
                getStandardProductConfigsFromLocal();
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<ProductStandardConfig> bizResult, String apiName) {
                L.d(LOG_TAG, "getStandardProductConfigList onSuccess: " + bizResult);
                if (dataCallback != null) {
                    dataCallback.onSuccess(bizResult);
                }
                IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
                if (devicePlugin != null) {
                    devicePlugin.getThingSmartDeviceInstance().putStandardProductConfig(bizResult);
                }
            }
        });
    }

    @Deprecated
    public void getDeviceBizPropList(final Long homeId, IThingResultCallback<List<DeviceBizPropBean>> resultCallback) {
        homeBusiness.fetchDeviceBizProps(homeId, new Business.ResultListener<ArrayList<DeviceBizPropBean>>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, ArrayList<DeviceBizPropBean> bizResult, String apiName) {
                L.e(LOG_TAG, "getDeviceBizPropList onFailure: " + bizResponse.getErrorMsg());
                resultCallback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, ArrayList<DeviceBizPropBean> bizResult, String apiName) {
                L.d(LOG_TAG, "getDeviceBizPropList onSuccess: " + bizResult.size());
                HomePatchCacheManager.getInstance().putDeviceBizPropList(homeId, bizResult);
                try {
                    resultCallback.onSuccess(bizResult);
                } catch (Exception e) {
                    L.e(LOG_TAG, e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Returns a new empty list, not null, when the device plugin is unavailable.
     */
    public final List<ProductRefBean> getLocalProductRefs() {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getThingSmartDeviceInstance().getAllProductRefListFromLocal();
        }
        return new ArrayList<>();
    }

    public final List<DeviceBizPropBean> getLocalDeviceBizProps(Long homeId) {
        // Reads biz props stored for the home by getDeviceBizPropList or saveSecondaryDataCompat.
        return HomePatchCacheManager.getInstance().getDeviceBizPropBeanListFromLocal(homeId);
    }

    /**
     * Returns a new empty list, not null, when the device plugin is unavailable.
     */
    public final List<ProductStandardConfig> getStandardProductConfigsFromLocal() {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            return devicePlugin.getThingSmartDeviceInstance().getAllStandardProductConfigsFromLocal();
        }
        return new ArrayList<>();
    }

    /**
     * Attaches biz props by device id, and the product ref and standard config by product id, from
     * the local caches. Each field is overwritten with the lookup result, whatever it is. Without
     * the device plugin the bean is left untouched.
     */
    public static void fillDeviceExtras(DeviceRespBean deviceRespBean) {
        IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (devicePlugin != null) {
            deviceRespBean.setDeviceBizPropBean(HomePatchCacheManager.getInstance().getDeviceBizPropBean(deviceRespBean.getDevId()));
            deviceRespBean.setProductRefBean(devicePlugin.getThingSmartDeviceInstance().getProductRefBean(deviceRespBean.getProductId()));
            deviceRespBean.setProductStandardConfig(devicePlugin.getThingSmartDeviceInstance().getStandardProductConfig(deviceRespBean.getProductId()));
        }
    }

    /**
     * Whether patch fields on device are still absent.
     */
    public static boolean isDeviceExtrasMissing(DeviceRespBean deviceRespBean) {
        // A null device counts as not missing extras, so callers such as mergeDeviceAndProductList
        // never try to fill it.
        if (deviceRespBean == null) {
            return false;
        }
        return deviceRespBean.getDeviceBizPropBean() == null
                || deviceRespBean.getProductRefBean() == null
                || deviceRespBean.getProductStandardConfig() == null;
    }

    /**
     * Stores the secondary data in the caches read by fillDeviceExtras. Product refs and standard
     * configs are stored only when their list is an ArrayList, which the plugin API takes. Biz
     * props are stored in every case. A null bean only logs a warning, and any exception is
     * logged.
     */
    public void saveSecondaryDataCompat(long homeId, ThingSecondaryListDataBean secondaryListDataBean) {
        try {
            if (secondaryListDataBean != null) {
                if (secondaryListDataBean.getProductRefBeans() instanceof ArrayList) {
                    IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
                    if (devicePlugin != null) {
                        devicePlugin.getThingSmartDeviceInstance().putProductRefList((ArrayList<ProductRefBean>) secondaryListDataBean.getProductRefBeans());
                    }
                }
                HomePatchCacheManager.getInstance().putDeviceBizPropList(homeId, secondaryListDataBean.getDeviceBizPropBeans());
                if (secondaryListDataBean.getProductStandardConfigs() instanceof ArrayList) {
                    IThingDevicePlugin devicePlugin = PluginManager.service(IThingDevicePlugin.class);
                    if (devicePlugin != null) {
                        devicePlugin.getThingSmartDeviceInstance().putStandardProductConfig((ArrayList<ProductStandardConfig>) secondaryListDataBean.getProductStandardConfigs());
                    }
                }
            } else {
                L.w(LOG_TAG, "saveHomeDataToLocalCompat, ThingSecondaryListDataBean is null.");
            }
        } catch (Exception e) {
            L.e(LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Writes three things in order: the home list, the home's snapshot, and the secondary data.
     * The home list drops the first entry with the same gid and appends the new response. For
     * example, [A gid 1, B gid 2] saving gid 1 becomes [B, new A], so the saved home moves to the
     * end. An exception at any step skips the steps after it.
     */
    public void saveLocalCache(long homeId, ThingListDataBean thingListDataBean, ThingSecondaryListDataBean secondaryListDataBean) {
        try {
            L.d(LOG_TAG, "saveLocalCache Success");
            String homeJsonList = PreferencesUtil.getString(HOME_LIST_KEY);
            List<HomeResponseBean> localHomeBeans = new ArrayList<>();
            if (!TextUtils.isEmpty(homeJsonList)) {
                localHomeBeans = JSON.parseArray(homeJsonList, HomeResponseBean.class);
                for (HomeResponseBean bean : localHomeBeans) {
                    if (bean.getGid() == thingListDataBean.getHomeResponseBean().getGid()) {
                        // Removing inside the for-each is allowed only because the loop breaks
                        // right after. Continuing would throw ConcurrentModificationException.
                        localHomeBeans.remove(bean);
                        break;
                    }
                }
                localHomeBeans.add(thingListDataBean.getHomeResponseBean());
            } else {
                localHomeBeans.add(thingListDataBean.getHomeResponseBean());
            }
            // DisableCircularReferenceDetect writes repeated objects as full copies instead of
            // fastjson "$ref" references, so the stored JSON parses back into separate beans.
            String homeListJson = JSON.toJSONString(localHomeBeans, SerializerFeature.DisableCircularReferenceDetect);
            PreferencesUtil.set(HOME_LIST_KEY, homeListJson);
            L.d(LOG_TAG, "saveLocalCache Success 0");
            String json = JSON.toJSONString(thingListDataBean, SerializerFeature.DisableCircularReferenceDetect);
            saveHomeDataJson(homeId, json);
            L.d(LOG_TAG, "saveLocalCache Success 1");
            saveSecondaryDataCompat(homeId, secondaryListDataBean);
            L.d(LOG_TAG, "saveLocalCache Success 2");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveHomeDataToCache(long homeId, ThingListDataBean thingListDataBean) {
        // Without secondary data, saveSecondaryDataCompat only logs a warning, so only the home
        // list and the snapshot are written.
        saveLocalCache(homeId, thingListDataBean, null);
    }

    /**
     * On the single-thread executor and under lock, replaces the cached device that has the same
     * devId in the "s_home_data_devlist" list and drops that device's biz prop entry. It then does
     * the same for the matching product by id. Each list is changed only if it is already stored
     * and not empty. A device or product that was not found is simply appended.
     */
    public void updateDeviceAndProductCache(long homeId, DeviceRespBean deviceRespBean, ProductBean productBean) {
        ThingExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        // Update DeviceRespBean cache
                        String deviceRespBeanJson = PreferencesUtil.getString("s_home_data_devlist" + homeId, "");
                        if (!TextUtils.isEmpty(deviceRespBeanJson)) {
                            List<DeviceRespBean> deviceRespBeanList = JSON.parseArray(deviceRespBeanJson, DeviceRespBean.class);
                            Iterator<DeviceRespBean> iterator = deviceRespBeanList.iterator();
                            while (iterator.hasNext()) {
                                DeviceRespBean cachedDevice = iterator.next();
                                String deviceId = deviceRespBean.getDevId();
                                if (TextUtils.equals(cachedDevice.getDevId(), deviceId)) {
                                    L.d(LOG_TAG, "delete device cache form local: " + deviceId);
                                    iterator.remove();
                                    L.d(LOG_TAG, "delete device biz prop cache form local: " + deviceId);
                                    HomePatchCacheManager.getInstance().remove(homeId, deviceId);
                                    break;
                                }
                            }
                            // Appended at the end, so a device already cached moves from its old
                            // position to the last place.
                            deviceRespBeanList.add(deviceRespBean);
                            PreferencesUtil.set("s_home_data_devlist" + homeId, JSON.toJSONString(deviceRespBeanList, SerializerFeature.DisableCircularReferenceDetect));
                        }

                        // Update ProductBean cache
                        String productBeanJson = PreferencesUtil.getString("s_home_data_product_list" + homeId, "");
                        if (!TextUtils.isEmpty(productBeanJson)) {
                            List<ProductBean> productBeanList = JSON.parseArray(productBeanJson, ProductBean.class);
                            Iterator<ProductBean> iterator = productBeanList.iterator();
                            while (iterator.hasNext()) {
                                ProductBean cachedProduct = iterator.next();
                                String productId = productBean.getId();
                                if (TextUtils.equals(cachedProduct.getId(), productId)) {
                                    L.d(LOG_TAG, "delete Product cache form local: " + productId);
                                    iterator.remove();
                                    break;
                                }
                            }
                            // Products use the same replace-or-append rule, matched by product id.
                            productBeanList.add(productBean);
                            PreferencesUtil.set("s_home_data_product_list" + homeId, JSON.toJSONString(productBeanList, SerializerFeature.DisableCircularReferenceDetect));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Merges fresh devices and products into the v1 snapshot on the single-thread executor,
     * without taking lock. Every cached entry sharing an incoming id is removed, then all incoming
     * entries are appended. For example, cached [d1, d2] and incoming [d2', d3] give [d1, d2',
     * d3]. Nothing happens when there is no snapshot.
     */
    public void mergeDeviceAndProductList(long homeId, List<DeviceRespBean> deviceRespBeanList, List<ProductBean> productBeanList) {
        ThingExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                String localHomeDataJson = getLocalHomeDataJson(homeId);
                if (!TextUtils.isEmpty(localHomeDataJson)) {
                    if (L.getLogStatus()) {
                        L.d(LOG_TAG, "cache data: " + localHomeDataJson);
                    }
                    ThingListDataBean thingListDataBean = JSON.parseObject(localHomeDataJson, ThingListDataBean.class);
                    List<DeviceRespBean> removeList = null;

                    // Merge DeviceRespBean list
                    for (DeviceRespBean deviceRespBean : deviceRespBeanList) {
                        boolean found = false;
                        for (DeviceRespBean deviceRespBean1 : thingListDataBean.getDeviceRespBeen()) {
                            if (TextUtils.equals(deviceRespBean1.getDevId(), deviceRespBean.getDevId())) {
                                if (removeList == null) {
                                    removeList = new ArrayList<>();
                                }
                                removeList.add(deviceRespBean1);
                                found = true;
                            }
                        }
                        // Extras are filled only for incoming devices that replaced a cached one
                        // and still lack a field. A brand-new device like d3 is stored as
                        // received.
                        if (found && isDeviceExtrasMissing(deviceRespBean)) {
                            fillDeviceExtras(deviceRespBean);
                        }
                    }
                    if (removeList != null) {
                        thingListDataBean.getDeviceRespBeen().removeAll(removeList);
                    }
                    // All incoming devices are appended after the removal, so replaced devices
                    // move to the end of the list.
                    thingListDataBean.getDeviceRespBeen().addAll(deviceRespBeanList);

                    // Merge ProductBean list
                    List<ProductBean> productRemoveList = null;

                    for (ProductBean newProductBean : productBeanList) {
                        for (ProductBean oldProductBean : thingListDataBean.getProductBeen()) {
                            if (TextUtils.equals(oldProductBean.getId(), newProductBean.getId())) {
                                if (productRemoveList == null) {
                                    productRemoveList = new ArrayList<>();
                                }
                                productRemoveList.add(oldProductBean);
                            }
                        }
                    }
                    if (productRemoveList != null) {
                        thingListDataBean.getProductBeen().removeAll(productRemoveList);
                    }
                    thingListDataBean.getProductBeen().addAll(productBeanList);

                    // Save merged ThingListDataBean to cache
                    saveHomeDataToCache(homeId, thingListDataBean);
                }
            }
        });
    }

    /**
     * Under lock on the single-thread executor, removes the first device with the given id from
     * the "s_home_data_devlist" list, along with its biz prop entry. The list is rewritten even
     * when no device matched. Nothing happens when the list is not stored.
     */
    public void removeDeviceCache(long homeId, String deviceId) {
        ThingExecutor.getInstance().executeSingleThread(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        // Update DeviceRespBean cache
                        String deviceRespBeanJson = PreferencesUtil.getString("s_home_data_devlist" + homeId, "");
                        if (!TextUtils.isEmpty(deviceRespBeanJson)) {
                            List<DeviceRespBean> deviceRespBeanList = JSON.parseArray(deviceRespBeanJson, DeviceRespBean.class);
                            Iterator<DeviceRespBean> iterator = deviceRespBeanList.iterator();
                            while (iterator.hasNext()) {
                                DeviceRespBean cachedDevice = iterator.next();
                                if (TextUtils.equals(cachedDevice.getDevId(), deviceId)) {
                                    L.d(LOG_TAG, "delete device cache form local: " + deviceId);
                                    iterator.remove();
                                    L.d(LOG_TAG, "delete device biz prop cache form local: " + deviceId);
                                    HomePatchCacheManager.getInstance().remove(homeId, deviceId);
                                    break;
                                }
                            }
                            PreferencesUtil.set("s_home_data_devlist" + homeId, JSON.toJSONString(deviceRespBeanList, SerializerFeature.DisableCircularReferenceDetect));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    L.d(LOG_TAG, "delete device err: ");
                }

            }
        });
    }

    /**
     * Registers products and devices and applies the sort order, without rebuilding relations or
     * the HomeBean. Unlike parseHomeData, device extras are filled whatever the secondary result
     * was. A null primary list gives onFailure with code "10011" on the main thread.
     */
    public void handleHomeDataResult(ThingListDataBean thingListDataBean, ThingSecondaryListDataBean secondaryListDataBean, HomeCallback2<Boolean> callback) {
        boolean isSecondaryRequestSuccess = secondaryListDataBean != null;
        L.i(LOG_TAG, "isSecondaryRequestSuccess: " + isSecondaryRequestSuccess);
        if (thingListDataBean != null) {
            IThingDevicePlugin thingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
            if (thingListDataBean.getProductBeen() != null && thingDevicePlugin != null) {
                thingDevicePlugin.getThingSmartDeviceInstance().addProductList(thingListDataBean.getProductBeen());
            }
            if (thingListDataBean.getDeviceRespBeen() != null && thingDevicePlugin != null) {
                for (DeviceRespBean deviceRespBean : thingListDataBean.getDeviceRespBeen()) {
                    fillDeviceExtras(deviceRespBean);
                }
                thingDevicePlugin.getThingSmartDeviceInstance().addDevList(thingListDataBean.getDeviceRespBeen());
            }
            // Sort entries are applied after the devices are registered, so the sort lookups can
            // find the fresh beans.
            applySortOrder(thingListDataBean);
            mainHandler.post(() -> notifyBoolResult(callback, isSecondaryRequestSuccess));
        } else {

            mainHandler.post(() -> {
                        if (callback != null) {
                            callback.onFailure("10011", "data is error");
                        }
                    }
            );
        }
    }

    /**
     * Reports true together with the secondary flag through dispatchResult, so only a
     * HomeChangeCallback learns whether the secondary request succeeded.
     */
    private void notifyBoolResult(HomeCallback2<Boolean> callback, boolean isSecondaryRequestSuccess) {
        dispatchResult(callback, true, isSecondaryRequestSuccess);
    }
}
