/*
 * Loads a home's device data from the server by packing several named API requests into one batch
 * call and turning the per-API results into typed result beans. Each fetch method builds its
 * ApiBean list with the create helpers and sends it through invokeApiBatch. On success it hands
 * the response list to a parse method through ThingExecutor. The parser switches on each
 * response's API name, fills lists that start out empty, and reports through a HomeCallback2. When
 * the batch request itself fails, the callback gets the response's error code and message, if a
 * callback was given. Two public fields record how long the last batches took, and a few methods
 * send single requests through asyncRequest or asyncArrayList instead.
 */
package com.calverex.sdk.home;

import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.calverex.sdk.home.bean.DeviceSortResponseBean;
import com.calverex.sdk.home.bean.HomeResponseBean;
import com.calverex.sdk.home.bean.MeshListResponseBean;
import com.calverex.sdk.home.bean.ThingListDataBean;
import com.calverex.sdk.home.bean.ThingLocalDeviceListDataBean;
import com.calverex.sdk.home.bean.ThingRelationListDataBean;
import com.calverex.sdk.home.bean.ThingSecondaryListDataBean;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.common.task.ThingExecutor;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.android.network.bean.ApiBean;
import com.calverex.smart.android.network.bean.ApiResponeBean;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.bean.DeviceBizPropBean;
import com.calverex.smart.home.sdk.bean.ProductRefBean;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.device.bean.GroupRespBean;
import com.calverex.smart.sdk.bean.BeaconMeshBean;
import com.calverex.smart.sdk.bean.BleMeshBean;
import com.calverex.smart.sdk.bean.BlueMeshBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ProductPanelInfoBean;
import com.calverex.smart.sdk.bean.ProductStandardConfig;
import com.calverex.smart.sdk.bean.ShortCutBean;
import com.calverex.smart.sdk.bean.SigMeshBean;

import java.util.ArrayList;
import java.util.List;

public class HomeDetailApi extends com.calverex.smart.android.network.Business {
    /**
     * Server API names. The parse methods match ApiResponeBean.getApi against these constants, so
     * a name sent by a create helper must equal its case label exactly; otherwise its response
     * falls to the default branch and is ignored.
     */
    public static final String LOCATION_GET_API = "m.life.location.get";
    public static final String REF_INFO_MY_LIST_API = "m.life.device.ref.info.my.list";
    public static final String MY_GROUP_DEVICE_LIST_API = "m.life.my.group.device.list";
    public static final String MY_GROUP_MESH_LIST_API = "m.life.my.group.mesh.list";
    public static final String MY_GROUP_DEVICE_GROUP_LIST_API = "m.life.my.group.device.group.list";
    public static final String SIG_MESH_LIST_API = "thing.m.device.sig.mesh.list";
    public static final String MY_GROUP_DEVICE_RELATION_LIST_API = "m.life.my.group.device.relation.list";
    public static final String MY_SHARED_DEVICE_LIST_API = "thing.m.my.shared.device.list";
    public static final String MY_SHARED_DEVICE_GROUP_LIST_API = "thing.m.my.shared.device.group.list";
    public static final String MY_GROUP_DEVICE_SORT_LIST_API = "m.life.my.group.device.sort.list";
    @Deprecated
    public static final String PRODUCT_REF_LIST_API = "thing.m.device.product.ref.list";
    public static final String MY_RULE_DEVICE_LIST_API = "thing.m.my.rule.device.list";
    public static final String PRODUCT_EXT_PROP_LIST_API = "m.life.product.ext.prop.list";
    @Deprecated
    public static final String BIZ_PROP_LIST_API = "thing.m.device.biz.prop.list";
    @Deprecated
    public static final String PRODUCT_STANDARD_CONFIG_LIST_API = "m.life.product.standard.config.list";
    public static final String DEVICE_EXT_PROP_LIST_API = "m.life.device.ext.prop.list";
    public static final String PRODUCT_UI_INFO_BATCH_GET_API = "thing.m.product.ui.info.batch.get";
    public static final String APP_SMART_LOCAL_DEVICE_LIST_API = "m.life.app.smart.local.device.list";

    /**
     * Response time minus request time of the most recent fetchGroupData batch. fetchGroupDevices
     * uses the same parser but does not update this value.
     */
    public long listRequestDuration;
    /**
     * Written by both fetchSecondaryDevices and fetchRelationList, so it holds the timing of
     * whichever of the two succeeded last.
     */
    public long secondaryRequestDuration;

    public HomeDetailApi() {
        super(null);
    }

    /**
     * The Handler goes to Business unchanged; the no-argument constructor passes null instead.
     */
    public HomeDetailApi(Handler mHandler) {
        super(mHandler);
    }

    public long getListRequestDuration() {
        return listRequestDuration;
    }

    public long getSecondaryRequestDuration() {
        return secondaryRequestDuration;
    }

    /**
     * Batches product extension props, device extension props and the relation list for one home,
     * then parses them into a ThingSecondaryListDataBean. Each of the three results is picked out
     * by API name, so the order they are added here does not matter to parsing.
     */
    public void fetchSecondaryDevices(long gid, HomeCallback2<ThingSecondaryListDataBean> callback) {
        ArrayList<ApiBean> apiList = new ArrayList<>();
        apiList.add(createProductExtPropApi(gid));
        apiList.add(createDeviceExtPropApi(gid));
        apiList.add(createRelationListApi(gid));
        invokeApiBatch(gid, apiList, new Business.ResultListener<ArrayList<ApiResponeBean>>() {
            @Override
            public void onFailure(BusinessResponse errorResponse, ArrayList<ApiResponeBean> xresponeBeans, String errorMessage) {
                // Only a failure of the whole batch reaches this branch. A failure of a single API
                // inside the batch still arrives through onSuccess as one ApiResponeBean, and the
                // parser handles it there.
                if (callback != null) {
                    callback.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse response, ArrayList<ApiResponeBean> xResponeBeans, String errorCode) {
                secondaryRequestDuration = response.getApiResopnseTime() - response.getApiRequestTime();
                // Parsing is handed to ThingExecutor's executorBackupPolicy rather than done
                // inside the network callback, so the callback is invoked from whatever context
                // that executor runs it in.
                ThingExecutor.getInstance().executorBackupPolicy(() -> parseSecondaryResponses(gid, xResponeBeans, callback));
            }
        });
    }

    /**
     * A lighter load than fetchGroupData: only the device list, product ref info and sort order.
     * Mesh, group, shared and location results are never requested, so those fields come back as
     * the empty defaults the parser starts with. No duration is recorded.
     */
    public void fetchGroupDevices(long gid, HomeCallback2<ThingListDataBean> callback) {
        ArrayList<ApiBean> apiList = new ArrayList<>();
        apiList.add(createGroupDeviceListApi(gid));
        apiList.add(createZigbeeRefInfoApi(gid));
        // The sort helper takes the id as text. String.valueOf(42) gives "42", the same text that
        // gid + "" produces in the other fetches.
        apiList.add(createGroupSortListApi(String.valueOf(gid)));
        invokeApiBatch(gid, apiList, new Business.ResultListener<ArrayList<ApiResponeBean>>() {
            @Override
            public void onFailure(BusinessResponse errorResponse, ArrayList<ApiResponeBean> xResponeBeans, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse response, ArrayList<ApiResponeBean> xResponeBeans, String errorCode) {
                ThingExecutor.getInstance().executorBackupPolicy(() -> parseBatchResponses(gid, xResponeBeans, callback));
            }
        });
    }

    /**
     * Full home load of eight APIs in one batch. The location result carries the home info whose
     * role decides, inside parseBatchResponses, whether rule devices are fetched afterwards.
     */
    public void fetchGroupData(long gid, HomeCallback2<ThingListDataBean> callback) {
        ArrayList<ApiBean> apiList = new ArrayList<>();
        apiList.add(createGroupSortListApi(gid + ""));
        apiList.add(createGroupDeviceListApi(gid));
        apiList.add(createMeshListApi(gid));
        apiList.add(createGroupDeviceGroupListApi(gid));
        apiList.add(createLocationApi(gid));
        apiList.add(createZigbeeRefInfoApi(gid));
        apiList.add(createSharedDeviceListApi());
        apiList.add(createSharedDeviceGroupListApi());
        invokeApiBatch(gid, apiList, new Business.ResultListener<ArrayList<ApiResponeBean>>() {
            @Override
            public void onFailure(BusinessResponse errorResponse, ArrayList<ApiResponeBean> xResponeBeans, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse response, ArrayList<ApiResponeBean> xResponeBeans, String errorCode) {
                listRequestDuration = response.getApiResopnseTime() - response.getApiRequestTime();
                ThingExecutor.getInstance().executorBackupPolicy(() -> parseBatchResponses(gid, xResponeBeans, callback));
            }
        });
    }

    /**
     * Fetches only the sort order and the raw relation string for the home, and reports them
     * together as a ThingRelationListDataBean.
     */
    public void fetchRelationList(long gid, HomeCallback2<ThingRelationListDataBean> callback) {
        ArrayList<ApiBean> apiList = new ArrayList<>();
        apiList.add(createGroupSortListApi(gid + ""));
        apiList.add(createRelationListApi(gid));
        invokeApiBatch(gid, apiList, new Business.ResultListener<ArrayList<ApiResponeBean>>() {
            @Override
            public void onFailure(BusinessResponse errorResponse, ArrayList<ApiResponeBean> xResponeBeans, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse response, ArrayList<ApiResponeBean> xResponeBeans, String errorCode) {
                secondaryRequestDuration = response.getApiResopnseTime() - response.getApiRequestTime();
                ThingExecutor.getInstance().executorBackupPolicy(() -> parseRelationResponses(gid, xResponeBeans, callback));
            }
        });
    }

    /**
     * Not batched: a single request sent with homeId and groupType, whose whole response is parsed
     * straight into ThingLocalDeviceListDataBean by asyncRequest.
     */
    public void fetchLocalDevices(long gid, HomeCallback2<ThingLocalDeviceListDataBean> callback) {
        ThingApiParams apiParams = new ApiParams(APP_SMART_LOCAL_DEVICE_LIST_API, "1.1");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("homeId", gid);
        apiParams.putPostData("groupType", "homeGroup");
        asyncRequest(apiParams, ThingLocalDeviceListDataBean.class, new ResultListener<ThingLocalDeviceListDataBean>() {
            @Override
            public void onSuccess(BusinessResponse response, ThingLocalDeviceListDataBean localDeviceListDataBean, String errorMessage) {
                if (callback != null) {
                    // With a null callback nothing is done on success, not even the copy below.
                    ThingExecutor.getInstance().executorBackupPolicy(()->{
                        // A fresh bean is filled from the parsed response, so only the four fields
                        // set below are carried over.
                        ThingLocalDeviceListDataBean dataBean = new ThingLocalDeviceListDataBean();
                        List<ProductRefBean> refBeans = localDeviceListDataBean.getProductExtList();
                        // When the product extension list is null or empty,
                        // setProductStandardConfigs is never called, so that field keeps whatever
                        // the new bean starts with.
                        if (refBeans != null && !refBeans.isEmpty()) {
                            List<ProductStandardConfig> configBeans = new ArrayList<>();
                            for (ProductRefBean refBean : refBeans) {
                                // Stamped with the t value of the outer response, because this
                                // request returns all products in one response.
                                refBean.setResptime(response.getT());
                                if (refBean.getStandardConfig() != null) {
                                    ProductStandardConfig config = refBean.getStandardConfig();
                                    // The config is tagged with its product id because it is about
                                    // to be detached from the ref bean that tied it to that
                                    // product.
                                    config.productId = refBean.getProductId();
                                    configBeans.add(config);
                                }
                                // Cleared whether or not a config existed. Example: ref A has a
                                // config and ref B has none; afterwards the configs list holds
                                // only A's config, with productId set to A, and both refs have a
                                // null standardConfig.
                                refBean.setStandardConfig(null);
                            }
                            dataBean.setProductStandardConfigs(configBeans);
                        }
                        dataBean.setDeviceList(localDeviceListDataBean.getDeviceList());
                        dataBean.setProductList(localDeviceListDataBean.getProductList());
                        dataBean.setProductExtList(refBeans);
                        callback.onSuccess(dataBean);
                    });
                }
            }

            @Override
            public void onFailure(BusinessResponse errorResponse, ThingLocalDeviceListDataBean localDeviceListDataBean, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorResponse.getErrorCode(), errorResponse.getErrorMsg());
                }
            }
        });
    }

    /**
     * Collects the relation string and the sort list from a relation batch. Any API name not
     * matched here is skipped.
     */
    public final void parseRelationResponses(long gid, ArrayList<ApiResponeBean> xResponeBeans, HomeCallback2<ThingRelationListDataBean> callback) {
        ThingRelationListDataBean secondaryDataBean = new ThingRelationListDataBean();
        String relationStr = "";
        List<DeviceSortResponseBean> deviceSortResponseBeans = new ArrayList<>();
        for (ApiResponeBean xApiResponeBean : xResponeBeans) {
            try {
                String api = xApiResponeBean.getApi();
                switch (api) {
                    case MY_GROUP_DEVICE_RELATION_LIST_API:
                        relationStr = xApiResponeBean.getResult();
                        // A missing or empty relation result is stored as an empty string, so
                        // setRelation never receives null from this path.
                        if (TextUtils.isEmpty(relationStr)) {
                            relationStr = "";
                        }
                        break;
                    case MY_GROUP_DEVICE_SORT_LIST_API:
                        deviceSortResponseBeans = JSON.parseArray(xApiResponeBean.getResult(), DeviceSortResponseBean.class);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                L.e("Business", e.getMessage(), e);
            }
        }

        secondaryDataBean.setRelation(relationStr);
        secondaryDataBean.setDeviceSortResponseBeanList(deviceSortResponseBeans);
        callback.onSuccess(secondaryDataBean);
    }

    /**
     * Builds the secondary bean from the three responses of fetchSecondaryDevices. Standard
     * configs are split out of the product refs in the same way as in fetchLocalDevices.
     */
    public final void parseSecondaryResponses(long gid, ArrayList<ApiResponeBean> xResponeBeans, HomeCallback2<ThingSecondaryListDataBean> callback) {
        List<ProductRefBean> productRefBeans = new ArrayList<>();
        List<DeviceBizPropBean> deviceBizPropBeans = new ArrayList<>();
        List<ProductStandardConfig> standardConfigs = new ArrayList<>();
        ThingSecondaryListDataBean dataBean = new ThingSecondaryListDataBean();
        String relationStr = "";
        for (ApiResponeBean apiResponse : xResponeBeans) {
            try {
                String api = apiResponse.getApi();
                switch (api) {
                    case PRODUCT_EXT_PROP_LIST_API:
                        productRefBeans = JSON.parseArray(apiResponse.getResult(), ProductRefBean.class);
                        // A null parse result becomes an empty list, so the loop and the size log
                        // below always have a list to work on.
                        if (productRefBeans == null) {
                            productRefBeans = new ArrayList<>();
                        }
                        for (ProductRefBean refBean : productRefBeans) {
                            // Each ref is stamped with the t value of its own API response inside
                            // the batch.
                            refBean.setResptime(apiResponse.getT());
                            if (refBean.getStandardConfig() != null) {
                                ProductStandardConfig config = refBean.getStandardConfig();
                                config.productId = refBean.getProductId();
                                standardConfigs.add(config);
                            }
                            // After this loop no ref bean holds a config; the configs exist only
                            // in standardConfigs, each tagged with its productId.
                            refBean.setStandardConfig(null);
                        }
                        L.d("Business", "product ref list: " + productRefBeans.size());
                        break;
                    case DEVICE_EXT_PROP_LIST_API:
                        deviceBizPropBeans = JSON.parseArray(apiResponse.getResult(), DeviceBizPropBean.class);
                        if (deviceBizPropBeans == null) {
                            deviceBizPropBeans = new ArrayList<>();
                        }
                        L.d("Business", "device biz prop list: " + deviceBizPropBeans.size());
                        break;
                    case MY_GROUP_DEVICE_RELATION_LIST_API:
                        relationStr = apiResponse.getResult();
                        if (TextUtils.isEmpty(relationStr)) {
                            relationStr = "";
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                L.e("Business", e.getMessage(), e);
            }
        }
        // The setters run even when every response failed, so the bean always carries lists
        // (possibly empty) and a non-null relation string.
        dataBean.setProductStandardConfigs(standardConfigs);
        dataBean.setDeviceBizPropBeans(deviceBizPropBeans);
        dataBean.setProductRefBeans(productRefBeans);
        dataBean.setRelation(relationStr);
        if (callback != null) {
            callback.onSuccess(dataBean);
        }
    }

    /**
     * Merges the responses of fetchGroupData or fetchGroupData's lighter form into one
     * ThingListDataBean. Some per-API errors abort the whole result: three cases call onFailure
     * and return. Because they return, any lists already parsed in this pass are discarded and
     * onSuccess is never called for this batch.
     */
    public final void parseBatchResponses(long gid, ArrayList<ApiResponeBean> xResponeBeans, HomeCallback2<ThingListDataBean> callback) {
        List<DeviceRespBean> allDeviceBeen = new ArrayList<>();
        List<DeviceRespBean> deviceBeen = new ArrayList<>();
        List<GroupRespBean> groupRespBeans = new ArrayList<>();
        List<BlueMeshBean> meshBeans = new ArrayList<>();
        List<ProductBean> productBeen = new ArrayList<>();
        List<SigMeshBean> sigBeans = new ArrayList<>();
        List<BeaconMeshBean> beaconMeshBeans = new ArrayList<>();
        List<BleMeshBean> bleMeshBeans = new ArrayList<>();
        List<DeviceSortResponseBean> deviceSortResponseBeans = new ArrayList<>();
        HomeResponseBean homeResponseBean = new HomeResponseBean();
        List<DeviceRespBean> deviceRespShareList = new ArrayList<>();
        List<GroupRespBean> groupRespShareList = new ArrayList<>();
        ThingListDataBean dataBean = new ThingListDataBean();

        for (ApiResponeBean apiResponeBean : xResponeBeans) {
            try {
                String api = apiResponeBean.getApi();
                switch (api) {
                    case LOCATION_GET_API:
                        // The home info must have both a true success flag and an empty error
                        // code. Anything else fails the whole load, even if the device lists
                        // parsed without error.
                        if (!(apiResponeBean.success && TextUtils.isEmpty(apiResponeBean.getErrorCode()))) {
                            if (callback != null) {
                                callback.onFailure(apiResponeBean.getErrorCode(), apiResponeBean.getErrorMsg());
                            }
                            return;
                        }
                        homeResponseBean = JSON.parseObject(apiResponeBean.getResult(), HomeResponseBean.class);
                        if (homeResponseBean == null) {
                            homeResponseBean = new HomeResponseBean();
                        } else if (!homeResponseBean.isManagmentStatus() && !apiResponeBean.getResult().contains("managementStatus")) {
                            L.e("Business", "managementStatus no val");
                            homeResponseBean.setManagmentStatus(true);
                        }
                        break;
                    case MY_SHARED_DEVICE_LIST_API:
                        deviceRespShareList = JSON.parseArray(apiResponeBean.getResult(), DeviceRespBean.class);
                        if (deviceRespShareList == null) {
                            deviceRespShareList = new ArrayList<>();
                        }
                        break;
                    case MY_SHARED_DEVICE_GROUP_LIST_API:
                        groupRespShareList = JSON.parseArray(apiResponeBean.getResult(), GroupRespBean.class);
                        if (groupRespShareList == null) {
                            groupRespShareList = new ArrayList<>();
                        }
                        for (GroupRespBean groupRespBean : groupRespShareList) {
                            // Shared groups are stamped with their response's t value, but shared
                            // devices above are not stamped.
                            groupRespBean.setResptime(apiResponeBean.getT());
                        }
                        break;
                    case REF_INFO_MY_LIST_API:
                        // Only this exact error code aborts. Any other error code falls through to
                        // parsing whatever the result holds; if that parses to null, the list
                        // becomes empty.
                        if (TextUtils.equals(apiResponeBean.getErrorCode(), "REMOTE_API_RUN_UNKNOW_FAILED")) {
                            if (callback != null) {
                                callback.onFailure(apiResponeBean.getErrorCode(), apiResponeBean.getErrorMsg());
                            }
                            return;
                        }
                        productBeen = JSON.parseArray(apiResponeBean.getResult(), ProductBean.class);
                        if (productBeen == null) {
                            productBeen = new ArrayList<>();
                        }
                        for (ProductBean productBean : productBeen) {
                            productBean.setResptime(apiResponeBean.getT());

                            ShortCutBean shortcut = productBean.getShortcut();
                            if (shortcut != null) {
                                // Only a list with exactly one entry is copied into switchDp. With
                                // zero entries, two or more, or a null list, switchDp keeps its
                                // parsed value.
                                if (shortcut.getSwitchDps() != null && shortcut.getSwitchDps().size() == 1) {
                                    shortcut.setSwitchDp(shortcut.getSwitchDps().get(0));
                                }
                            }
                        }
                        L.d("Business", "product list: " + productBeen.size());
                        break;
                    case MY_GROUP_DEVICE_GROUP_LIST_API:
                        // If this API failed, the group list stays empty. A session error
                        // additionally calls needLogin with the tag shown, but the load continues
                        // and still reports success.
                        if (apiResponeBean.isSuccess()) {
                            groupRespBeans = JSON.parseArray(apiResponeBean.getResult(), GroupRespBean.class);
                            if (groupRespBeans == null) {
                                groupRespBeans = new ArrayList<>();
                            }
                            for (GroupRespBean groupRespBean : groupRespBeans) {
                                groupRespBean.setResptime(apiResponeBean.getT());
                            }
                        } else if (TextUtils.equals(apiResponeBean.getErrorCode(), "USER_SESSION_INVALID")
                                || TextUtils.equals(apiResponeBean.getErrorCode(), "USER_SESSION_LOSS")) {
                            ThingSmartNetWork.needLogin("request_failure_1");
                        }
                        break;
                    case MY_GROUP_DEVICE_LIST_API:
                        // Same abort rule as the product ref info: this one error code fails the
                        // whole load, and other error codes fall through to parsing.
                        if (TextUtils.equals(apiResponeBean.getErrorCode(), "REMOTE_API_RUN_UNKNOW_FAILED")) {
                            if (callback != null) {
                                callback.onFailure(apiResponeBean.getErrorCode(), apiResponeBean.getErrorMsg());
                            }
                            return;
                        }
                        deviceBeen = JSON.parseArray(apiResponeBean.getResult(), DeviceRespBean.class);
                        if (deviceBeen == null) {
                            deviceBeen = new ArrayList<>();
                        }
                        break;
                    case MY_GROUP_MESH_LIST_API:
                        // One response holds four mesh lists, each null-checked on its own.
                        // Classic mesh, sig mesh and BLE mesh entries are stamped with the
                        // response time; beacon entries are added as parsed, without a stamp.
                        MeshListResponseBean meshListResponseBean = JSON.parseObject(apiResponeBean.getResult(), MeshListResponseBean.class);
                        if (meshListResponseBean != null && meshListResponseBean.getMesh() != null) {
                            for (BlueMeshBean blueMeshBeen : meshListResponseBean.getMesh()) {
                                blueMeshBeen.setResptime(apiResponeBean.getT());
                                meshBeans.add(blueMeshBeen);
                            }
                        }
                        if (meshListResponseBean != null && meshListResponseBean.getSigmesh() != null) {
                            for (SigMeshBean sigBean : meshListResponseBean.getSigmesh()) {
                                sigBean.setResptime(apiResponeBean.getT());
                                sigBeans.add(sigBean);
                            }
                        }
                        if (meshListResponseBean != null && meshListResponseBean.getBeacon() != null) {
                            beaconMeshBeans.addAll(meshListResponseBean.getBeacon());
                        }
                        if (meshListResponseBean != null && meshListResponseBean.getBleMesh() != null) {
                            for (BleMeshBean bleMeshBean : meshListResponseBean.getBleMesh()) {
                                bleMeshBean.setRespTime(apiResponeBean.getT());
                                bleMeshBeans.add(bleMeshBean);
                            }
                        }
                        break;
                    case MY_GROUP_DEVICE_SORT_LIST_API:
                        deviceSortResponseBeans = JSON.parseArray(apiResponeBean.getResult(), DeviceSortResponseBean.class);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Unlike the other parsers, errors here are printed rather than sent to L. Either
                // way, one bad response leaves its list at the empty default while the remaining
                // responses are still parsed.
                e.printStackTrace();
            }
        }
        // Devices go into a separate allDeviceBeen list so that rule devices can be appended to it
        // later, without changing the parsed deviceBeen list.
        if (!deviceBeen.isEmpty()) allDeviceBeen.addAll(deviceBeen);
        dataBean.setDeviceRespBeen(allDeviceBeen);
        dataBean.setGroupBeen(groupRespBeans);
        dataBean.setMeshBeen(meshBeans);
        dataBean.setSigMeshBeen(sigBeans);
        dataBean.setBeacons(beaconMeshBeans);
        dataBean.setBleMeshBeen(bleMeshBeans);
        dataBean.setProductBeen(productBeen);
        dataBean.setDeviceRespShareList(deviceRespShareList);
        dataBean.setGroupRespShareList(groupRespShareList);
        dataBean.setHomeResponseBean(homeResponseBean);
        // The relation field is always empty on this path; relation data comes only from
        // fetchRelationList or fetchSecondaryDevices.
        dataBean.setRelation("");
        dataBean.setDeviceSortResponseBeans(deviceSortResponseBeans);
        // A negative role triggers a second request for rule devices, which are appended to
        // allDeviceBeen. Success is reported after that request whether it succeeds or fails, so a
        // failed rule fetch never fails the home load. The return below stops a second onSuccess
        // call.
        if (homeResponseBean != null && homeResponseBean.getRole() < 0) {
            final HomeDetailApi.ResultListener<ArrayList<DeviceRespBean>> listener = new ResultListener<ArrayList<DeviceRespBean>>() {
                @Override
                public void onSuccess(BusinessResponse bizResponse, ArrayList<DeviceRespBean> deviceRespBeen, String apiName) {
                    if (deviceRespBeen != null && !deviceRespBeen.isEmpty()) {
                        allDeviceBeen.addAll(deviceRespBeen);
                    }
                    callback.onSuccess(dataBean);
                }

                @Override
                public void onFailure(BusinessResponse bizResponse, ArrayList<DeviceRespBean> errorData, String errorMessage) {
                    callback.onSuccess(dataBean);
                }
            };
            HomeDetailApi.this.fetchRuleDevices(gid, listener);
            return;
        }
        callback.onSuccess(dataBean);
    }

    /**
     * 查询家庭的规则设备列表
     *
     * @param listener 回调
     */
    public void fetchRuleDevices(long gid, HomeDetailApi.ResultListener<ArrayList<DeviceRespBean>> listener) {
        ThingApiParams apiParam = new ApiParams(MY_RULE_DEVICE_LIST_API, "1.0");
        apiParam.setGid(gid);
        apiParam.setSessionRequire(true);
        asyncArrayList(apiParam, DeviceRespBean.class, listener);
    }

    /**
     * Unlike the other helpers, this one does not call setSessionRequire and leaves that setting
     * at its default.
     */
    public ApiBean createLocationApi(long gid) {
        ThingApiParams locationParam = new ApiParams(LOCATION_GET_API, "3.4");
        locationParam.putPostData("gid", gid);
        return new ApiBean(locationParam);
    }

    /**
     * Neither shared-list request carries a gid, so their results are not limited to the home
     * given to fetchGroupData.
     */
    public final ApiBean createSharedDeviceListApi() {
        // 查询分享设备
        ThingApiParams devicePbPram = new ApiParams(MY_SHARED_DEVICE_LIST_API, "3.2");
        devicePbPram.setSessionRequire(true);
        return new ApiBean(devicePbPram);
    }

    public final ApiBean createSharedDeviceGroupListApi() {
        ThingApiParams groupShardPram = new ApiParams(MY_SHARED_DEVICE_GROUP_LIST_API, "3.0");
        groupShardPram.setSessionRequire(true);
        return new ApiBean(groupShardPram);
    }

    /**
     * Posts zigbeeGroup as true along with the gid. The resulting product list is what the
     * REF_INFO case of parseBatchResponses stamps and reads shortcuts from.
     */
    public final ApiBean createZigbeeRefInfoApi(long gid) {
        ThingApiParams zigbeeGroupParam = new ApiParams(REF_INFO_MY_LIST_API, "7.2");
        zigbeeGroupParam.putPostData("gid", gid);
        zigbeeGroupParam.setSessionRequire(true);
        zigbeeGroupParam.putPostData("zigbeeGroup", true);
        return new ApiBean(zigbeeGroupParam);
    }

    /**
     * Takes a boxed Long; fetchSecondaryDevices passes a long that is auto-boxed. The id goes both
     * into the post data and into setGid.
     */
    public ApiBean createDeviceExtPropApi(Long gid) {
        ThingApiParams productPram = new ApiParams(DEVICE_EXT_PROP_LIST_API, "1.2");
        productPram.putPostData("gid", gid);
        productPram.setSessionRequire(true);
        productPram.setGid(gid);
        return new ApiBean(productPram);
    }

    /**
     * Sets the gid the same two ways as the device extension helper. Its result is split into refs
     * and standard configs by parseSecondaryResponses.
     */
    public final ApiBean createProductExtPropApi(long gid) {
        ThingApiParams productPram = new ApiParams(PRODUCT_EXT_PROP_LIST_API, "1.1");
        productPram.putPostData("gid", gid);
        productPram.setGid(gid);
        productPram.setSessionRequire(true);
        return new ApiBean(productPram);
    }

    public final ApiBean createGroupDeviceListApi(long gid) {
        ThingApiParams groupPram = new ApiParams(MY_GROUP_DEVICE_LIST_API, "2.2");
        groupPram.putPostData("gid", gid);
        groupPram.setSessionRequire(true);
        return new ApiBean(groupPram);
    }

    public final ApiBean createMeshListApi(long gid) {
        ThingApiParams groupPram = new ApiParams(MY_GROUP_MESH_LIST_API, "3.1");
        groupPram.putPostData("gid", gid);
        groupPram.setSessionRequire(true);
        return new ApiBean(groupPram);
    }

    public final ApiBean createGroupDeviceGroupListApi(long gid) {
        ThingApiParams pram = new ApiParams(MY_GROUP_DEVICE_GROUP_LIST_API, "4.3");
        pram.putPostData("gid", gid);
        pram.setSessionRequire(true);
        return new ApiBean(pram);
    }

    /**
     * The id arrives as text, so the post data holds a string here, where the other helpers hold a
     * long.
     */
    public final ApiBean createGroupSortListApi(String gid) {
        ThingApiParams pram = new ApiParams(MY_GROUP_DEVICE_SORT_LIST_API, "2.1");
        pram.putPostData("gid", gid);
        pram.setSessionRequire(true);
        return new ApiBean(pram);
    }

    public final ApiBean createRelationListApi(long gid) {
        ThingApiParams pram = new ApiParams(MY_GROUP_DEVICE_RELATION_LIST_API, "3.2");
        pram.putPostData("gid", gid);
        pram.setSessionRequire(true);
        return new ApiBean(pram);
    }

    @Deprecated
    public void fetchProductRefs(ArrayList<String> pids, long gid, HomeDetailApi.ResultListener<ArrayList<ProductRefBean>> listener) {
        ThingApiParams pram = new ApiParams(PRODUCT_REF_LIST_API, "1.0");
        pram.setGid(gid);
        if (pids != null && pids.size() > 0) {
            pram.putPostData("productIds", JSON.toJSONString(pids));
        }
        pram.putPostData("gid", gid);
        pram.setSessionRequire(true);
        asyncArrayList(pram, ProductRefBean.class, listener);
    }

    @Deprecated
    public void fetchDeviceBizProps(Long gid, HomeDetailApi.ResultListener<ArrayList<DeviceBizPropBean>> listener) {
        ThingApiParams pram = new ApiParams(BIZ_PROP_LIST_API, "1.0");
        pram.setSessionRequire(true);
        pram.setGid(gid);
        pram.putPostData("gid", gid);
        asyncArrayList(pram, DeviceBizPropBean.class, listener);
    }

    @Deprecated
    public void fetchProductStandardConfigs(long gid, HomeDetailApi.ResultListener<ArrayList<ProductStandardConfig>> listener) {
        ThingApiParams apiParams = new ApiParams(PRODUCT_STANDARD_CONFIG_LIST_API, "1.1");
        apiParams.setGid(gid);
        apiParams.putPostData("gid", gid);
        apiParams.setSessionRequire(true);
        asyncArrayList(apiParams, ProductStandardConfig.class, listener);
    }

    public void fetchProductPanelInfo(long gid, List<String> pids, HomeDetailApi.ResultListener<ArrayList<ProductPanelInfoBean>> listener) {
        // A null list becomes an empty one, so pids is always posted; an empty list is sent as the
        // string [].
        if (pids == null) {
            pids = new ArrayList<>();
        }
        ThingApiParams panelInfoPram = new ApiParams(PRODUCT_UI_INFO_BATCH_GET_API, "1.0");
        panelInfoPram.putPostData("pids", JSON.toJSONString(pids));
        panelInfoPram.putPostData("gid", gid);
        panelInfoPram.setSessionRequire(true);
        asyncArrayList(panelInfoPram, ProductPanelInfoBean.class, listener);
    }

    @Deprecated
    public ApiBean createProductStandardConfigApi(long gid) {
        ThingApiParams apiParams = new ApiParams(PRODUCT_STANDARD_CONFIG_LIST_API, "1.1");
        apiParams.setGid(gid);
        apiParams.putPostData("gid", gid);
        apiParams.setSessionRequire(true);
        return new ApiBean(apiParams);
    }

    /**
     * Wraps every ApiBean into the apis field of a single batch request. The listener receives one
     * ApiResponeBean per sub-request, and its getApi name is what the parse methods switch on.
     */
    public void invokeApiBatch(long gid, List<ApiBean> apiBeans, HomeDetailApi.ResultListener<ArrayList<ApiResponeBean>> listener) {
        ThingApiParams apiBatchParam = new ApiParams("thing.m.api.batch.invoke", "1.0");
        apiBatchParam.putPostData("apis", apiBeans);
        // The API list is serialized to JSON only when logging is on, which avoids that work on
        // every request when logging is off.
        if(L.getLogStatus()){
            L.d("Business", "apiBatch: "+JSON.toJSONString(apiBeans));
        }
        // The gid is set both as post data and through setGid on the batch itself, in addition to
        // what each sub-request carries.
        apiBatchParam.putPostData("gid", gid);
        apiBatchParam.setGid(gid);
        apiBatchParam.setSessionRequire(true);
        asyncArrayList(apiBatchParam, ApiResponeBean.class, listener);
    }
}
