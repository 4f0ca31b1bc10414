/*
 * Bridges app data points (dps) and a native Matter data-point engine loaded from the
 * CHIPController library. Outgoing dps JSON is turned into typed point lists by product schema and
 * sent or queried through native calls keyed by a scoped node id; native reports are turned back
 * into dps JSON that is merged into the device cache, posted on the event bus and handed to
 * per-device callbacks. Subscription state lives in shared concurrent collections: a device enters
 * mSubscribingDeviceSet when connectDeviceAndSubscribe starts, enters mSubscribedDeviceSet when a
 * report arrives or a bridged sub device subscribes, and leaves both when it goes offline. init
 * must run once to start the engine and register the report listener, and onStatusChanged must
 * record a ConnectedNode before sendDps, getDpList or queryAllAttributes can reach a device. A
 * main-looper handler re-subscribes a device whose first report has not arrived within 15 seconds.
 */
package com.calverex.sdk.matter.control;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;

import chip.devicecontroller.ChipDeviceController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.matter.api.ConnectedDeviceCallback;
import com.calverex.sdk.matter.api.ThingMatterDpCallback;
import com.calverex.sdk.matter.api.ThingMatterReportCallback;
import com.calverex.sdk.matter.business.ModuleBusiness;
import com.calverex.sdk.matter.config.MatterErrorCode;
import com.calverex.sdk.matter.control.cache.EngineFileCacheManager;
import com.calverex.sdk.matter.presenter.ThingMatterCredentials;
import com.calverex.sdk.matter.presenter.ThingMatterDeviceConnectManager;
import com.calverex.sdk.matter.presenter.connect.bean.ConnectedNode;
import com.calverex.sdk.matterlib.MatterCommonUtil;
import com.calverex.sdk.matterlib.ChipDeviceControllerManager;
import com.calverex.sdk.matterlib.MatterDeviceCacheManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.common.utils.Base64;
import com.calverex.smart.android.common.utils.HexUtil;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.common.utils.MainThreadPoster;
import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.android.device.enums.DataTypeEnum;
import com.calverex.smart.interior.api.IThingDevicePlugin;
import com.calverex.smart.interior.device.IThingDeviceDataCacheManager;
import com.calverex.smart.interior.device.bean.DeviceRespBean;
import com.calverex.smart.interior.event.DevUpdateEventModel;
import com.calverex.smart.interior.event.DeviceDpsUpdateEventModel;
import com.calverex.smart.sdk.api.IResultCallback;
import com.calverex.smart.sdk.bean.DeviceBean;
import com.calverex.smart.sdk.bean.ProductBean;
import com.calverex.smart.sdk.bean.ThingMatterDataPoint;
import com.calverex.smart.sdk.bean.ThingMatterDeviceBean;

import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * thing matter device dp controller
 */
public enum ThingMatterController {

    /**
     * The single enum constant gives one process-wide controller, whose collections and native
     * callback handle are shared by every caller.
     */
    INSTANCE;

    private static final String TAG = "thing_matter dp_engine";
    private static final String OBJ_DPS = "objectDps";
    private static final String RAW_DPS = "rawDps";
    /**
     * Guards init so that the engine and the report listener are set up at most once; volatile so
     * that a read on another thread sees the write made under the init lock.
     */
    private static volatile boolean initialized;

    static {
        // Runs when the enum class is first loaded, before INSTANCE exists, so every native method
        // below has its library bound; a load failure surfaces as an error from class
        // initialisation.
        System.loadLibrary("CHIPController");
    }

    private ThingMatterController() {
    }

    /**
     * Message code that the handler treats as a subscribe timeout, carrying a Pair of devId and
     * device pointer.
     */
    private final static int MSG_SUBSCRIBE_TIMEOUT = 114514; // 订阅超时重订阅消息
    /**
     * Message code for a retry that resends the dps carried in a DpsRetryInfo; onDpReport drops
     * any pending ones as soon as a report arrives.
     */
    private final static int MSG_QUERY_ON_OFF = 11223344;

    /**
     * Payload of a MSG_QUERY_ON_OFF message: everything the handler needs to call the native
     * sendThingDps again without resolving the device anew, apart from a check that its DeviceBean
     * still exists.
     */
    public static class DpsRetryInfo {
        public String devId;
        public String dps;
        public String scopedNodeId;
        public String fileKey;
        public long devicePointer;

        public DpsRetryInfo(String devId, String dps, String scopedNodeId, String fileKey, long devicePointer) {
            this.devId = devId;
            this.dps = dps;
            this.scopedNodeId = scopedNodeId;
            this.fileKey = fileKey;
            this.devicePointer = devicePointer;
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            // Timeout path: it acts only if the device is still marked as subscribing, a mark that
            // onDpReport clears on the first report, so a device that reported in time is left
            // alone.
            if (msg.what == MSG_SUBSCRIBE_TIMEOUT) {
                Object o = msg.obj;
                if (o instanceof Pair) {
                    Pair<String, Long> pair = (Pair) o;
                    String devId = pair.first;
                    long devicePointer = pair.second;
                    if (!mSubscribingDeviceSet.contains(devId)) {
                        L.i(TAG, "subscribe timeout, but the device is not in subscribing set");
                        return;
                    }

                    // Removing the mark before calling subscribe means subscribe will not schedule
                    // another timeout for this device, so each timeout triggers a single retry;
                    // clearing the guard also lets a later connectDeviceAndSubscribe start over.
                    mSubscribingDeviceSet.remove(devId); // 当前设备处于订阅中,删除，再次订阅
                    L.i(TAG, "subscribe timeout, resubscribe the device: " + devId);
                    // Reuses the pointer captured when the timeout was scheduled; subscribe itself
                    // rejects it if the session has expired in the meantime.
                    ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
                    if (matterDeviceBean != null) {
                        L.i(TAG, "report timeout, resubscribe the device: " + devId);
                        subscribe(devicePointer, matterDeviceBean, new SubscribeCallback() {
                            @Override
                            public void onSuccess() {
                                L.i(TAG, "resubscribe success");
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                L.e(TAG, "resubscribe failure: " + code + " errorMsg: " + message);
                                mSubscribingDeviceSet.remove(devId); // 当前设备处于订阅中,删除，再次订阅
                            }
                        });
                    } else {
                        L.w(TAG, "handleMessage: matterDeviceBean is null");
                    }
                    return;
                }
            }
            // Retry path for DpsRetryInfo: resends the stored dps straight to the native engine
            // with the stored scoped id and fileKey, skipping schema conversion, and only logs the
            // result code.
            if (msg.what == MSG_QUERY_ON_OFF) {
                Object o = msg.obj;
                if (o instanceof DpsRetryInfo) {
                    DpsRetryInfo dpsRetryInfo = (DpsRetryInfo) o;
                    String devId = dpsRetryInfo.devId;
                    String scopedNodeId = dpsRetryInfo.scopedNodeId;
                    String dps = dpsRetryInfo.dps;
                    String fileKey = dpsRetryInfo.fileKey;
                    long devicePointer = dpsRetryInfo.devicePointer;
                    // Stops the retry if the device has left the business cache since the message
                    // was queued.
                    DeviceBean deviceBean = ModuleBusiness.INSTANCE.getDeviceBean(devId);
                    if (deviceBean == null) {
                        L.e(TAG, "deviceBean is empty");
                        return;
                    }
                    if (!TextUtils.isEmpty(dps)) {
                        int encode = sendThingDps(scopedNodeId, devicePointer, fileKey, dps);
                        L.i(TAG, "retry sendThingDps result: " + encode);
                    }
                }
            }
        }
    };

    /**
     * engine cache file key & filepath
     */
    private final Map<String, String> mFileKeyMap = new ConcurrentHashMap<>();

    /**
     * launch matter report callback
     */
    private long mCallbackHandle;

    /**
     * subscribe devId set
     */
    private final Set<String> mSubscribedDeviceSet = new CopyOnWriteArraySet<>();

    /** The device instances that listen for their own reports, by devId. */
    private final Map<String, ThingMatterDpCallback> mDpCallbacks = new ConcurrentHashMap<>();

    /**
     * Keeps one callback per devId: a new registration replaces the old one and null unregisters;
     * onDpReport and onStatusChanged look the callback up on each event.
     */
    public void registerDpCallback(String devId, ThingMatterDpCallback callback) {
        if (callback == null) {
            mDpCallbacks.remove(devId);
        } else {
            mDpCallbacks.put(devId, callback);
        }
    }

    /**
     * Marks devices with a subscribe in flight. connectDeviceAndSubscribe adds to it and refuses a
     * second start; a report, a subscribe failure there, a timeout or going offline removes the
     * device.
     */
    private final Set<String> mSubscribingDeviceSet = new CopyOnWriteArraySet<>();

    /**
     * devId & devicePointer  <devId,connectedNode>
     */
    private final Map<String, ConnectedNode> mDevicePointerKeyMap = new ConcurrentHashMap<>();

    /**
     * subscribed devId in single,  bridged chide device
     * key : scopedNodeId, value : devId
     */
    private final Map<String, String> subscribedBridgeDeviceMap = new ConcurrentHashMap<>();

    /**
     * reconnect and query all device attributes
     *
     * @param deviceRespBean deviceRespBean
     * @param bean           matter device bean
     */
    private void reconnectAndQueryAttributes(DeviceRespBean deviceRespBean, ThingMatterDeviceBean bean) {
        L.v(TAG, "reconnectAndQueryAttributes.");
        // Asks the connect manager for a fresh pointer by fabricId and nodeId; on success the
        // query runs on that pointer, and on failure the error is only logged, with no retry.
        ThingMatterDeviceConnectManager.INSTANCE.getConnectedDevicePointer(bean.getFabricId(), bean.getNodeId(), new ConnectedDeviceCallback() {
            @Override
            public void onDeviceConnected(long devicePointer) {
                queryAttributesDirectly(devicePointer, deviceRespBean);
            }

            @Override
            public void onConnectionFailure(long nodeId, String error) {
                L.e(TAG, "get connected device pointer error: " + error);
            }
        });
    }

    /**
     * query all device attributes with connected devicePointer
     *
     * @param devicePointer  device pointer
     * @param deviceRespBean device bean
     */
    private void queryAttributesDirectly(long devicePointer, DeviceRespBean deviceRespBean) {
        // The fileKey names the product json loaded into the engine; an empty key means the
        // product file is not available, and the query is then dropped at the check below.
        String productId = deviceRespBean.getProductId();
        String fileKey = EngineFileCacheManager.INSTANCE.getFileKey(productId);
        // The gateway's own scoped id is kept so that each bridged sub device id can be built by
        // appending the part of the sub node id from "-v-" onward; for example, a sub node id
        // "5-v-2" gives the gateway id plus "-v-2".
        String scopedNodeId = getScopedNodeId(devicePointer);
        String gatewayScopedNodeId = scopedNodeId;

        // When bridged sub devices exist, the loop replaces both the scoped id and the fileKey, so
        // queryAll then runs with a sub device's values instead of the gateway's own.
        if (deviceRespBean.isMatterBridgeGatewayDevice()) {
            Map<String, DeviceRespBean> subBridgedMatterDevices = ModuleBusiness.INSTANCE.getSubBridgedMatterDevices(deviceRespBean.getDevId());
            if (subBridgedMatterDevices != null && !subBridgedMatterDevices.isEmpty()) {
                for (Map.Entry<String, DeviceRespBean> entry : subBridgedMatterDevices.entrySet()) {
                    DeviceRespBean subBean = entry.getValue();
                    if (subBean.isMatterBridgeSubDevice()) {
                        String subNodeId = subBean.getNodeId();
                        // Only the last product's fileKey is kept. indexOf returns -1 when "-v-"
                        // is missing, and substring(-1) throws.
                        scopedNodeId = gatewayScopedNodeId + subNodeId.substring(subNodeId.indexOf("-v-"));
                        productId = subBean.getProductId();
                        fileKey = EngineFileCacheManager.INSTANCE.getFileKey(productId);
                    }
                }
            }
        }

        if (TextUtils.isEmpty(fileKey)) {
            return;
        }
        // Callers of the native methods treat 0 as success; here the outcome is only logged and
        // nothing is returned.
        int encode = queryAll(devicePointer, fileKey, scopedNodeId);

        if (encode == 0) {
            L.i(TAG, "query all attribute success");
        } else {
            L.i(TAG, "query all attribute failure");
        }
    }

    /**
     * connect device pointer and subscribe,when session offline
     *
     * @param devId
     */
    private void connectDeviceAndSubscribe(String devId) {
        // The matter bean supplies the product id and node details that subscribe needs, so
        // without it there is nothing to subscribe.
        ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
        if (matterDeviceBean == null) {
            L.e(TAG, "ThingMatterDeviceBean is empty");
            return;
        }

        // Prevents overlapping subscribes for one device; the mark is set before any asynchronous
        // work, so a second call arriving during a reconnect also stops here.
        if (mSubscribingDeviceSet.contains(devId)) {
            L.i(TAG, "current device is subscribing");
            return;
        }
        mSubscribingDeviceSet.add(devId);
        // Without a ConnectedNode, which onStatusChanged records, no subscribe is attempted.
        ConnectedNode connectedNode = mDevicePointerKeyMap.get(devId);
        if (connectedNode != null) {
            // An expired session means the stored pointer cannot be used, so a new pointer is
            // obtained first and the subscribe runs from the connect callback; the early return
            // keeps the stale pointer from being used as well.
            boolean sessionExpired = ThingMatterCredentials.INSTANCE.sessionExpired(connectedNode.devicePointer);
            if (sessionExpired) {
                L.w(TAG, "connectDeviceAndSubscribe session expired.");
                // 重新连接一次
                ThingMatterDeviceConnectManager.INSTANCE.getConnectedDevicePointer(connectedNode.fabricId, connectedNode.nodeId, new ConnectedDeviceCallback() {
                    @Override
                    public void onDeviceConnected(long devicePointer) {
                        subscribe(devicePointer, matterDeviceBean, new SubscribeCallback() {
                            @Override
                            public void onSuccess() {
                                L.i(TAG, "current device send subscribe success: " + devId);
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                mSubscribingDeviceSet.remove(devId); // 当前设备处于订阅中,删除，再次订阅
                                L.i(TAG, "current device send subscribe onFailure: " + devId + " errorCode: " + code + " errorMsg: " + message);
                            }
                        });
                    }

                    @Override
                    public void onConnectionFailure(long nodeId, String error) {
                        L.e(TAG, "readEndpoint onConnectionFailure: " + error);
                        mSubscribingDeviceSet.remove(devId); // 当前设备处于订阅中,删除，再次订阅
                    }
                });
                return;
            }
            // The session is still valid, so the subscribe uses the stored pointer directly; on
            // success the mark stays until a report arrives or the 15-second timeout retries.
            subscribe(connectedNode.devicePointer, matterDeviceBean, new SubscribeCallback() {
                @Override
                public void onSuccess() {
                    L.i(TAG, "current device send subscribe success: " + devId);
                }

                @Override
                public void onFailure(String code, String message) {
                    mSubscribingDeviceSet.remove(devId); // 当前设备处于订阅中,删除，再次订阅
                    L.i(TAG, "current device send subscribe onFailure: " + devId + " errorCode: " + code + " errorMsg: " + message);
                }
            });
        }
    }

    /**
     * convert reported data points json to dps json string
     *
     * @param pointsJson like : [{"dpId":1,"dpType":0,"dpBool":false}]
     * @return dps json string
     */
    private String transfer2Dps(String devId, String pointsJson) {
        // Maps each reported point to one of its value fields by dpType, keyed by the dpId as a
        // string; for example,
        // [{"dpId":1,"dpType":0,"dpBool":false},{"dpId":3,"dpType":1,"dpValue":25}] becomes
        // {"1":false,"3":25}. Any parse or lookup exception makes the method return null, which
        // onDpReport treats as nothing to update.
        try {
            List<ThingMatterDataPoint> pointList = JSON.parseArray(pointsJson, ThingMatterDataPoint.class);
            Map<String, Object> dpMap = new HashMap<>();
            for (ThingMatterDataPoint point : pointList) {
                Object dpValue = null;
                // The type codes match those written by getDataPoints: 0 bool, 1 value, 2 string,
                // 3 enum, 4 bitmap and -1 raw; unknown codes fall back to the numeric value field.
                switch (point.dpType) {
                    case 0:
                        dpValue = point.dpBool;
                        break;
                    case 1:
                        dpValue = point.dpValue;
                        break;
                    case 2:
                        dpValue = point.dpStr;
                        break;
                    case 3:
                        // Enum reports carry an index, and turning it into the schema's range
                        // entry needs the product schema, so without a DeviceBean the index itself
                        // is reported.
                        DeviceBean deviceBean = ModuleBusiness.INSTANCE.getDeviceBean(devId);
                        if (deviceBean == null) {
                            L.w(TAG, "deviceBean is empty, dpValue: " + point.dpEnum);
                            dpValue = point.dpEnum;
                            break;
                        }
                        ProductBean productBean = deviceBean.getProductBean();
                        ProductBean.SchemaInfo schemaInfo = productBean.getSchemaInfo();
                        dpValue = filterEnumValue(point, schemaInfo);
                        break;
                    case 4:
                        dpValue = point.dpBitmap;
                        break;
                    case -1:
                        dpValue = point.dpRaw;
                        break;
                    default:
                        dpValue = point.dpValue;
                }
                // A dpId repeated in one report keeps the last point's value, because later puts
                // overwrite earlier ones.
                dpMap.put(String.valueOf(point.dpId), dpValue);
            }

            return JSON.toJSONString(dpMap);
        } catch (Exception infe) {
            L.i(TAG, "transfer2Dps exception " + infe.getMessage());
            return null;
        }
    }

    /**
     * get enum value from dpMaps
     *
     * @param point      thing matter data point
     * @param schemaInfo product schema info
     * @return dp enum value
     */
    private Object filterEnumValue(ThingMatterDataPoint point, ProductBean.SchemaInfo schemaInfo) {
        // Falls back to the enum index whenever the schema map, the dp's schema or an enum schema
        // type is missing, so a missing schema yields the index rather than no value.
        Map<String, SchemaBean> schemaMap = schemaInfo.getSchemaMap();
        if (schemaMap == null || schemaMap.isEmpty()) {
            L.w(TAG, "schemaMap is empty");
            return point.dpEnum;
        }
        // Schema entries are keyed by the dpId as a decimal string, the same form the dps JSON
        // keys use.
        SchemaBean schemaBean = schemaMap.get(Integer.toString(point.dpId));
        if (schemaBean == null) {
            L.w(TAG, "schemaBean is empty");
            return point.dpEnum;
        }
        String schemaType = schemaBean.getSchemaType();
        if (TextUtils.equals(schemaType, "enum")) {
            String property = schemaBean.getProperty();
            return getEnumDpValue(property, point.dpEnum);
        }
        return point.dpEnum;
    }

    /**
     * get enum value from the schema range by index
     *
     * @param property schema property json
     * @param index    enum index
     * @return enum value, or the index when it is out of the range
     */
    private Object getEnumDpValue(String property, int index) {
        // Maps an index into the property's range list: with property
        // {"range":["low","mid","high"]}, index 2 gives "high" and index 3 gives 3, because an
        // index past the end is returned unchanged.
        if (TextUtils.isEmpty(property)) {
            return index;
        }
        JSONArray rangeArray = JSON.parseObject(property).getJSONArray("range");
        if (index >= rangeArray.size()) {
            L.w(TAG, "value index more than the enumArray");
            return index;
        }
        return rangeArray.get(index);
    }

    /**
     * json convert dps
     * Divide data points into two types : the raw data -> base64 string, other -> typed value
     * returns like {"rawDps":"[{"dpId":1}]","objectDps":"[{"dpId":1}]"}
     *
     * @param dps json
     * @return data points map
     */
    private HashMap<String, String> getDataPoints(String dps, ProductBean.SchemaInfo schemaInfo) {
        // Splits outgoing dps into two JSON lists that the native side takes through different
        // calls: raw points as base64 text and all others as typed values. An empty result map,
        // returned when there is no schema or no point matches it, is what sendThingDps reports as
        // offline.
        HashMap<String, String> resultMap = new HashMap<>();
        JSONObject jsonObject = JSON.parseObject(dps);

        List<ThingMatterDataPoint> objectDps = new ArrayList<>();
        List<ThingMatterDataPoint> rawDps = new ArrayList<>();

        if (schemaInfo == null) {
            return resultMap;
        }

        Map<String, SchemaBean> schemaMap = schemaInfo.getSchemaMap();
        if (schemaMap == null || schemaMap.isEmpty()) {
            return resultMap;
        }
        // dpIds that are absent from the schema are skipped without notice, so a dps map with only
        // unknown ids yields an empty result.
        for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
            Object dpValue = entry.getValue();
            String dpId = entry.getKey();
            SchemaBean schemaBean = schemaMap.get(dpId);
            if (schemaBean == null) {
                continue;
            }
            String dpType = schemaBean.getType();

            // getType separates raw points from the rest, and getSchemaType then chooses the typed
            // code. Raw values must be hex text: for example, "0a0b" becomes the bytes 0x0a 0x0b
            // and is sent as "Cgs=". A null raw value is skipped.
            if (dpType.equals(DataTypeEnum.RAW.getType())) {
                if (dpValue == null) {
                    continue;
                }
                rawDps.add(new ThingMatterDataPoint(Integer.parseInt(dpId), -1, new String(Base64.encodeBase64(HexUtil.hexStringToBytes(dpValue.toString())))));
            } else {
                String schemaType = schemaBean.getSchemaType(); // 数据类型  byte bool string enum 可能每个dpId不一样,每个点位的数据独立
                int type = 0;

                // Bool keeps type 0 and is sent as 1 or 0 when given as a Boolean, so true becomes
                // 1; any other bool value passes through unchanged.
                boolean boolen = TextUtils.equals(schemaType, "bool");
                if (boolen) {
                    if (dpValue instanceof Boolean) {
                        dpValue = (boolean) dpValue ? 1 : 0;
                    }
                } else if (TextUtils.equals(schemaType, "enum")) {
                    // Enum values given as text are turned into their range index by getDpValue;
                    // numbers are sent as they are.
                    type = 3;
                    dpValue = getDpValue(schemaBean.getProperty(), dpValue);
                } else if (TextUtils.equals(schemaType, "string")) {
                    type = 2;
                } else if (TextUtils.equals(schemaType, "value")) {
                    type = 1;
                } else if (TextUtils.equals(schemaType, "bitmap")) {
                    type = 4;
                }

                // Schema types not listed above keep type 0, the bool code, with the value
                // unchanged; the dpId key must parse as an integer.
                objectDps.add(new ThingMatterDataPoint(Integer.parseInt(dpId), type, dpValue));
            }
        }

        // Each list is added only when it is non-empty, so callers test whether a key is present
        // to decide which native send to make.
        if (!objectDps.isEmpty()) {
            resultMap.put(OBJ_DPS, JSON.toJSONString(objectDps));
        }
        if (!rawDps.isEmpty()) {
            resultMap.put(RAW_DPS, JSON.toJSONString(rawDps));
        }

        return resultMap;
    }

    /**
     * Reverse of getEnumDpValue: a string found in the property's range becomes its index, so
     * "mid" in ["low","mid","high"] becomes 1. The loop does not stop at the first match, so with
     * duplicate entries the last index wins; an unmatched string or any non-string value is
     * returned unchanged.
     */
    private Object getDpValue(String property, Object dpValue) {
        if (TextUtils.isEmpty(property)) {
            return dpValue;
        }
        if (dpValue instanceof String) {
            JSONObject propertyJson = JSON.parseObject(property);
            JSONArray rangeArray = propertyJson.getJSONArray("range");
            for (int i = 0; i < rangeArray.size(); i++) {
                Object range = rangeArray.get(i);
                if (range instanceof String) {
                    if (dpValue instanceof String && TextUtils.equals((String) range, (String) dpValue)) {
                        dpValue = i;
                    }
                }
            }
        }

        return dpValue;
    }

    /**
     * build query data points json for the given dp ids, values are left empty
     *
     * @param queryDps   dp id map
     * @param schemaInfo product schema info
     * @return data points json
     */
    private String queryDpsPoints(Map<String, Object> queryDps, ProductBean.SchemaInfo schemaInfo) {
        // Builds a read request in which each known dpId gets its type code with a null value, so
        // the engine learns which points to read but nothing to write. Raw dps with a null value
        // are skipped, and getDpList passes only null values.
        List<ThingMatterDataPoint> objectDps = new ArrayList<>();
        List<ThingMatterDataPoint> rawDps = new ArrayList<>();
        if (schemaInfo == null) {
            return null;
        }
        Map<String, SchemaBean> schemaMap = schemaInfo.getSchemaMap();
        if (schemaMap == null || schemaMap.isEmpty()) {
            return null;
        }
        for (Map.Entry<String, Object> entry : queryDps.entrySet()) {
            Object dpValue = entry.getValue();
            String dpId = entry.getKey();
            SchemaBean schemaBean = schemaMap.get(dpId);
            if (schemaBean == null) {
                continue;
            }
            if (schemaBean.getType().equals(DataTypeEnum.RAW.getType())) {
                if (dpValue == null) {
                    continue;
                }
                rawDps.add(new ThingMatterDataPoint(Integer.parseInt(dpId), -1, new String(Base64.encodeBase64(HexUtil.hexStringToBytes(dpValue.toString())))));
                continue;
            }
            String schemaType = schemaBean.getSchemaType();
            int type = 0;
            // Type codes follow getDataPoints, with bool and unknown schema types both left at 0.
            if (!TextUtils.equals(schemaType, "bool")) {
                if (TextUtils.equals(schemaType, "enum")) {
                    type = 3;
                } else if (TextUtils.equals(schemaType, "string")) {
                    type = 2;
                } else if (TextUtils.equals(schemaType, "value")) {
                    type = 1;
                } else if (TextUtils.equals(schemaType, "bitmap")) {
                    type = 4;
                }
            }
            objectDps.add(new ThingMatterDataPoint(Integer.parseInt(dpId), type, null));
        }
        // Returns "[]" when no requested dpId is in the schema, but null when the schema itself is
        // missing.
        return JSON.toJSONString(objectDps);
    }

    /**
     * send dps
     *
     * @param devicePointer device pointer
     * @param deviceBean    device bean
     * @param dps           dps
     * @param callback      call back
     */
    private void sendThingDps(long devicePointer, DeviceBean deviceBean, String dps, IResultCallback callback) {
        // Each of the three early exits below reports ERROR_CODE_DEVICE_OFFLINE with the same
        // message: missing schema, missing engine file, and no convertible points.
        if (deviceBean.getProductBean() == null || deviceBean.getProductBean().getSchemaInfo() == null) {
            callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device is offline");
            return;
        }
        ProductBean productBean = deviceBean.getProductBean();
        String productId = productBean.getId();
        String fileKey = EngineFileCacheManager.INSTANCE.getFileKey(productId);
        if (TextUtils.isEmpty(fileKey)) {
            callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device is offline");
            return;
        }

        // handle data points and assemble the objDps & rawDps dps
        HashMap<String, String> pointMap = getDataPoints(dps, productBean.getSchemaInfo());
        if (pointMap.isEmpty()) {
            callback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device is offline");
            return;
        }

        // The scoped id comes from the connection pointer. A bridged sub device shares its
        // gateway's pointer, so its own "-v-" suffix from the node id is appended, matching the
        // ids that subscribe stores in subscribedBridgeDeviceMap.
        String scopedNodeId = getScopedNodeId(devicePointer);
        if (MatterCommonUtil.isMatterBridgeSubById(deviceBean.getDevId())) {
            String nodeId = deviceBean.getNodeId();
            scopedNodeId = scopedNodeId + nodeId.substring(nodeId.indexOf("-v-"));
        }
        // Raw and typed points go through separate native calls, raw first; each call passes its
        // own result to the callback, with 0 meaning success.
        String rawDps = pointMap.get(RAW_DPS);
        if (!TextUtils.isEmpty(rawDps)) {
            int encode = sendThingRawDp(scopedNodeId, devicePointer, fileKey, rawDps);
            if (encode == 0) {
                callback.onSuccess();
            } else {
                callback.onError(MatterErrorCode.ERROR_CODE_SEND_COMMAND_FAILED, "send raw dp failed: errorCode=" + encode);
            }
        }
        String objDps = pointMap.get(OBJ_DPS);
        if (!TextUtils.isEmpty(objDps)) {
            int encode = sendThingDps(scopedNodeId, devicePointer, fileKey, objDps);
            if (encode == 0) {
                callback.onSuccess();
            } else {
                callback.onError(MatterErrorCode.ERROR_CODE_SEND_COMMAND_FAILED, "send dps failed: errorCode=" + encode);
            }
        }
    }

    /******************
     ** dps dp report**
     ******************/

    /**
     * dp report callback
     */
    private final ThingMatterReportCallback mReportCallback = new ThingMatterReportCallback() {
        // Entry point for every native report: resolves the devId from the scoped id, marks the
        // device subscribed, converts the points, and fans the dps out to the cache, the event bus
        // and the device's registered callback.
        @Override
        public void onDpReport(String scopedNodeId, String dps) {
            L.i(TAG, "onDpReport: scopedNodeId: " + scopedNodeId + "; dps: " + dps);
            /**
             * 接收到任何dps 就移除重试消息
             */
            handler.removeMessages(MSG_QUERY_ON_OFF);

            if (TextUtils.isEmpty(dps) || TextUtils.isEmpty(scopedNodeId)) {
                L.e(TAG, "onDpReport dps or scopedId is empty");
                return;
            }
            String devId = "";
            // Bridged ids contain "-v-" and were mapped to sub devIds by subscribe; a bridged id
            // that is not in that map gives a null devId, and the report is then dropped below.
            if (scopedNodeId.contains("-v-")) { // matter 桥接上报
                L.i(TAG, "onDpReport: matter bridged device");
                devId = subscribedBridgeDeviceMap.get(scopedNodeId);
            } else { // normal device report
                // A normal id is a fabric index and a hex node id joined by a colon; for example,
                // "1:00000000000000A1" gives fabric index 1 and node id 161. The native engine
                // then turns the index into a fabricId using the main controller.
                String[] idArray = scopedNodeId.split(":");
                ChipDeviceController deviceController = ChipDeviceControllerManager.getInstance().getController();
                long deviceControllerPtr = getDeviceControllerPtr(deviceController);
                long fabricId = getFabricIdByIndex(deviceControllerPtr, Integer.parseInt(idArray[0]));
                // A negative fabricId means the index is unknown to the controller, so the device
                // cannot be looked up.
                if (fabricId < 0) {
                    L.e(TAG, "onDpReport: cloud not find such fabricId by index.");
                    return;
                }
                // use fabricId and nodeId
                long nodeId = Long.parseLong(idArray[1], 16);
                ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(fabricId, nodeId);
                if (matterDeviceBean == null) {
                    Log.e(TAG, "thing matter device bean is empty");
                    return;
                }
                devId = matterDeviceBean.getDevId();
            }

            if (TextUtils.isEmpty(devId)) {
                Log.e(TAG, "dev id is empty");
                return;
            }
            // mark the device as subscribed
            mSubscribedDeviceSet.add(devId); // thread safe
            // Clearing the in-flight mark here is what makes a pending subscribe timeout give up,
            // since the handler checks this set first.
            mSubscribingDeviceSet.remove(devId); // thread safe

            // 上报必然订阅成功,收到上报是更新状态
            String transferedDps = transfer2Dps(devId, dps);
            L.i(TAG, "transfer2dps:" + transferedDps);
            // A null conversion result, from malformed JSON or a failed schema lookup, skips all
            // three updates, though the device has already been marked subscribed above.
            if (!TextUtils.isEmpty(transferedDps)) {
                updateDataPoints(devId, transferedDps);
                DeviceDpsUpdateEventModel eventModel = new DeviceDpsUpdateEventModel();
                eventModel.setDevId(devId);
                eventModel.setDps(transferedDps);
                eventModel.setFrom(7);
                // The event carries the reported dps and one timestamp in whole seconds for the
                // device; integer division truncates, so 12,345 ms becomes 12.
                long timeSec = System.currentTimeMillis() / 1000;
                HashMap<String, Long> dpsTimeMap = new HashMap<>();
                dpsTimeMap.put(devId, timeSec);
                eventModel.setDpsTime(dpsTimeMap);
                ThingSmartSdk.getEventBus().post(eventModel);
                ThingMatterDpCallback dpCallback = mDpCallbacks.get(devId);
                if (dpCallback != null) {
                    dpCallback.onReport(devId, transferedDps);
                }
            }
        }

        @Override
        public void onStatusReport(String s, boolean b) {

        }

        @Override
        public void onError(int i, String s) {
            // Native engine errors are only logged; subscription state does not change here.
            L.i(TAG, "error:" + i + "   errorMessage:" + s);
        }
    };

    /**
     * update data points
     *
     * @param devId   dev id
     * @param newDps  new dps
     */
    private void updateDataPoints(String devId, String newDps) {
        // Merges the new values over the map of cached dps returned by the device plugin: keys in
        // newDps replace old values and other keys are kept, so old {"1":true,"2":5} with new
        // {"2":7} gives {"1":true,"2":7}. Nothing happens if the plugin, the cache manager or the
        // cached map is missing.
        IThingDevicePlugin iThingDevicePlugin = PluginManager.service(IThingDevicePlugin.class);
        if (null == iThingDevicePlugin) {
            L.e(TAG, "IThingDevicePlugin is null");
            return;
        }
        IThingDeviceDataCacheManager iThingDeviceDataCacheManager = iThingDevicePlugin.newThingDeviceDataCacheManager();
        if (null == iThingDeviceDataCacheManager) {
            L.e(TAG, "IthingDeviceDataCacheManager is null");
            return;
        }

        // LinkedHashMap keeps the reported key order when the values are merged.
        LinkedHashMap<String, Object> newDatapoints = JSON.parseObject(newDps, new TypeReference<LinkedHashMap<String, Object>>() {
        });
        Map<String, Object> oldDatas = iThingDeviceDataCacheManager.getDps(devId);
        if (null != oldDatas && null != newDatapoints) {
            oldDatas.putAll(newDatapoints);
        }
    }

    /**
     * set product json
     *
     * @param productId product id
     */
    public void setProductJson(@NonNull String productId) {
        // A missing fileKey makes the cache manager check the product file, and the method returns
        // without loading, leaving the load to a later call.
        String fileKey = EngineFileCacheManager.INSTANCE.getFileKey(productId);
        if (TextUtils.isEmpty(fileKey)) { // 不存在
            EngineFileCacheManager.INSTANCE.checkFile(productId);
            L.e(TAG, "dp engine file not exists, productId:" + productId);
            return;
        }

        // Keys already loaded into the engine are skipped, so repeated calls for the same product
        // do no native work.
        if (mFileKeyMap.containsKey(fileKey)) {
            L.d(TAG, "setProductJson fail\uff0cFileKeyMap contains key,fileKey:" + fileKey + ",productId:" + productId);
            return;
        }

        String filePath = EngineFileCacheManager.INSTANCE.getFilePathByFileKey(fileKey);
        L.i(TAG, "start set product json");
        setProductJson(fileKey, filePath);
    }

    /**
     * set product json file cache in engine
     *
     * @param fileKey  fileKey,generate with file content in java sdk
     * @param filePath filePath,caches pathway
     */
    private void setProductJson(String fileKey, String filePath) {
        if (TextUtils.isEmpty(fileKey)) {
            L.e(TAG, "fileKey is empty");
            return;
        }
        if (mFileKeyMap.containsKey(fileKey)) {
            return;
        }
        // The key is recorded only when the native load returns 0, so a failed load is attempted
        // again on the next call.
        int encode = setProductEngineJson(fileKey, filePath);
        if (encode == 0) {
            mFileKeyMap.put(fileKey, filePath);
            L.i(TAG, "set product engine json succeed");
        } else {
            L.e(TAG, "set product engine json failed");
        }
    }

    /**
     * handle matter report callback
     *
     * @param reportCallback report callback, receives the data report from engine
     */
    private int setReportListener(ThingMatterReportCallback reportCallback) {
        // The native handle wraps the Java callback; it is kept in mCallbackHandle so that release
        // can delete it, and it is then registered as the engine's report listener.
        mCallbackHandle = newReportCallback(reportCallback);
        return setDpReportListener(mCallbackHandle);
    }

    /**
     * callback delete callback
     */
    private void unregisterMatterReportCallback() {
        // A zero handle means no callback was created, so there is nothing to delete.
        if (mCallbackHandle != 0) {
            deleteReportCallback(mCallbackHandle);
        }
    }

    /**
     * get engine version
     *
     * @return engine version
     */
    public String getDpEngineVersion() {
        return getEngineVersion();
    }

    public interface SubscribeCallback {
        void onSuccess();

        void onFailure(String code, String message);
    }

    /**
     * Asks the device to report the given dpIds. It checks the cached matter bean, the online
     * state and the engine file, builds a null-valued point list, resolves the scoped id and sends
     * a native query. Success only means the query was sent; each failure before the send reports
     * the offline code, and a nonzero native result reports the read-attribute code.
     */
    public void getDpList(DeviceBean deviceBean, List<String> dpCodes, IResultCallback resultCallback) {
        ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(deviceBean.getDevId());
        if (matterDeviceBean == null) {
            L.e(TAG, "ThingMatterDeviceBean is empty");
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device is offline");
            }
            return;
        }

        if (!ThingMatterDeviceConnectManager.INSTANCE.isOnline(deviceBean.getDevId())) {
            L.e(TAG, "device is offline");
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device is offline");
            }
            return;
        }

        String productId = deviceBean.getProductId();
        String fileKey = EngineFileCacheManager.INSTANCE.getFileKey(productId);
        if (TextUtils.isEmpty(fileKey)) {
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device is offline");
            }
            return;
        }

        Map<String, Object> queryDps = new LinkedHashMap<>();
        // Insertion order is kept, so points are requested in the order of dpCodes, and a
        // duplicate code collapses to one entry.
        for (String dpId : dpCodes) {
            queryDps.put(dpId, null);
        }
        String dps = queryDpsPoints(queryDps, deviceBean.getProductBean().getSchemaInfo());
        L.i(TAG, "getDpList dataPoints = " + dps);
        ConnectedNode connectedNode = mDevicePointerKeyMap.get(deviceBean.getDevId());
        // A missing ConnectedNode means onStatusChanged has not recorded the device as online, so
        // it is reported offline.
        if (connectedNode == null) {
            L.w(TAG, "getDpList session expired.");
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device is offline");
            }
            return;
        }
        String scopedNodeId = getScopedNodeId(connectedNode.devicePointer);
        if (MatterCommonUtil.isMatterBridgeSubById(deviceBean.getDevId())) {
            String nodeId = deviceBean.getNodeId();
            scopedNodeId = scopedNodeId + nodeId.substring(nodeId.indexOf("-v-"));
        }

        // The expired check comes after scoped id resolution, and the method reports an error in
        // that case.
        boolean sessionExpired = ThingMatterCredentials.INSTANCE.sessionExpired(connectedNode.devicePointer);
        if (sessionExpired) {
            L.w(TAG, "getDpList session expired.");
            // 应该去重新连接一次
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device is offline");
            }
            return;
        }
        // Callers treat 0 as success; any other native result is passed to the callback in the
        // error message.
        int encode = queryDps(scopedNodeId, connectedNode.devicePointer, fileKey, dps);
        if (encode == 0) {
            if (resultCallback != null) {
                resultCallback.onSuccess();
            }
        } else {
            if (resultCallback != null) {
                resultCallback.onError(MatterErrorCode.ERROR_CODE_READ_ATTRIBUTE_FAILED, "query error " + encode);
            }
        }
    }

    /**
     * @return device controller pointer read from the controller, 0 if unavailable
     */
    private long getDeviceControllerPtr(ChipDeviceController controller) {
        // Reads the native controller pointer from the private deviceControllerPtr field of
        // ChipDeviceController by reflection; a null controller or a reflection failure gives 0,
        // which the native methods then receive as the controller pointer.
        if (controller == null) {
            return 0L;
        }
        try {
            Field declaredField = ChipDeviceController.class.getDeclaredField("deviceControllerPtr");
            declaredField.setAccessible(true);
            return declaredField.getLong(controller);
        } catch (IllegalAccessException | NoSuchFieldException e) {
            Log.e(TAG, "get device controller pointer error" + e.getMessage());
            return 0L;
        }
    }

    /**
     * sub device matter launch identify group command
     * @param deviceController device Controller
     * @param nodeId node id
     * @return send result
     */
    public int sendIdentifyGroupCommand(ChipDeviceController deviceController, int nodeId) {
        // Resolves the native controller pointer from the Java controller and then calls the
        // native overload with it.
        return sendIdentifyGroupCommand(getDeviceControllerPtr(deviceController), nodeId);
    }

    public native int sendIdentifyGroupCommand(long deviceControllerPtr, int nodeId);

    public native int writeActiveToken(long deviceControllerPtr, String token);

    /**
     * set device is pairing or not
     *
     * @param deviceControllerPtr device controller pointer
     * @param pairing             is pairing or not
     */
    private native void setPairThingDevice(long deviceControllerPtr, boolean pairing);

    /**
     * @brief switch udp listen port
     */
    private native void resetUdpListenPort(int port);

    /**
     * initial engine service
     */
    private native int initThingMatterEngine();

    /**
     * callback instance
     *
     * @return report callback handle
     */
    private native long newReportCallback(ThingMatterReportCallback reportCallback);

    /**
     * delete report callback
     */
    private native void deleteReportCallback(long mCallbackHandle);

    /**
     * set report listener
     */
    private native int setDpReportListener(long ptr);

    /**
     * set json with engine
     */
    private native int setProductEngineJson(String fileKey, String jsonPath);

    /**
     * subscribe matter attributes for dp report from engine
     */
    private native int subscribeMatterAttribute(long devicePointer, String fileKey, String scopedNodeId, String subEndpoint, boolean isBridge);

    /**
     * send data points to device
     *
     * @param scopedNodeId scoped node id
     * @param fileKey engineFileKey
     * @param allPointJson data points json
     */
    private native int sendThingDps(String scopedNodeId, long devicePointer, String fileKey, String allPointJson);

    /**
     * send one data points to device
     *
     * @param scopedNodeId scoped node id
     * @param fileKey      engineFileKey
     * @param onePointJson one data points json
     */
    private native int sendThingRawDp(String scopedNodeId, long devicePointer, String fileKey, String onePointJson);

    private native int queryAll(long devicePointer, String fileKey, String scopedNodeId);

    private native int queryDps(String scopedNodeId, long devicePointer, String fileKey, String dps);

    private native String getEngineVersion();

    /**
     * getIpAndPort parses the result as two fields joined by an underscore.
     */
    private native String getIpAddressAndPort(long deviceControllerPtr, long devId);

    /**
     * check session available or not
     *
     * @param devId node id
     * @return session available or not
     */
    private native boolean sessionExist(long deviceController, long devId);

    /**
     * Callers treat a negative result as an unknown fabric index.
     */
    private native long getFabricIdByIndex(long deviceController, int fabricIndex);

    private native boolean containsOnOff(String fileKey, String scopedNodeId);

    //convert tlv bytes to Json format string
    private native String convertTLVToJson(byte[] tlv);

    /**
     * Yields the scoped id used as the key for every send, query and report; bridged sub devices
     * extend it with a "-v-" suffix.
     */
    private native String getScopedNodeId(long devicePointer);

    /**
     * query dps, sent to the device through sendDps
     *
     * @param deviceBean device bean
     * @param dps        dps
     */
    public void queryDps(DeviceBean deviceBean, String dps, IResultCallback callback) {
        // Goes through the normal sendDps path, so a query gets the same discovery, subscription
        // and session checks as a write.
        sendDps(deviceBean, dps, callback);
    }

    /**
     * subscribe device
     *
     * @param devicePointer  device pointer
     * @param matterDeviceBean matter device bean
     * @param callback results callback
     */
    private void subscribe(long devicePointer, ThingMatterDeviceBean matterDeviceBean, SubscribeCallback callback) {
        // Subscribes a device, or for a bridge gateway each bridged sub device and then the
        // gateway itself, and reports through the callback before returning; native or unexpected
        // exceptions are caught and reported as COMMON_ERROR.
        L.i(TAG, "subscribe: " + matterDeviceBean.getDevId() + ", parentId: " + matterDeviceBean.getParentDevId());
        // 本设备 或者 网关下 子设备
        String productId = matterDeviceBean.getThingProductId();
        // An empty product id means no engine file can be found, so the call fails early.
        if (TextUtils.isEmpty(productId)) {
            L.e(TAG, "product id is empty");
            if (callback != null) {
                callback.onFailure(MatterErrorCode.COMMON_ERROR, "pid is empty");
            }
            return;
        }
        long nodeId = matterDeviceBean.getNodeId();
        long fabricId = matterDeviceBean.getFabricId();
        L.i(TAG, String.format("subscribe: fabricId:%s;nodeId:%s", fabricId, nodeId));
        String devId = matterDeviceBean.getDevId();
        if (TextUtils.isEmpty(devId)) {
            L.e(TAG, "devId is empty");
            if (callback != null) {
                callback.onFailure(MatterErrorCode.COMMON_ERROR, "devId is empty");
            }
            return;
        }
        // 判断  session 是否可用
        boolean sessionExpired = ThingMatterCredentials.INSTANCE.sessionExpired(devicePointer);
        // Checked before any native call, so an expired pointer is not passed to the engine.
        if (sessionExpired) {
            L.e(TAG, "session expired");
            if (callback != null) {
                callback.onFailure(MatterErrorCode.COMMON_ERROR, "session expired");
            }
            return;
        }
        try {
            String scopedNodeId = getScopedNodeId(devicePointer);
            L.i(TAG, "getScopedNodeId-- " + scopedNodeId);

            int result = -1; // 默认初始化失败
            DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);

            // Devices that are not bridge gateways take the direct path, with no endpoint and
            // isBridge false.
            if (!MatterCommonUtil.isMatterBridgeGateway(deviceRespBean)) {
                result = subscribeMatterAttribute(productId, scopedNodeId, devicePointer, null, false);
            } else {
                L.i(TAG, "matterBridgeGateway subscribe sub bridged device.");
                Map<String, DeviceRespBean> subBridgedMatterDevices = ModuleBusiness.INSTANCE.getSubBridgedMatterDevices(devId);
                if (subBridgedMatterDevices != null && !subBridgedMatterDevices.isEmpty()) {
                    for (Map.Entry<String, DeviceRespBean> entry : subBridgedMatterDevices.entrySet()) {
                        DeviceRespBean subBean = entry.getValue();
                        // Each sub device needs a node id with a "-v-" part to build its scoped
                        // id; any other sub device is logged and skipped.
                        if (subBean.isMatterBridgeSubDevice()) {
                            String subDevId = entry.getKey();
                            String subPid = subBean.getProductId();
                            String subNodeId = subBean.getNodeId();
                            if (!TextUtils.isEmpty(subNodeId) && subNodeId.contains("-v-")) {
                                // The endpoint comes from the sub device's meta under
                                // "matterBridgeSub"; a failure on one sub device is logged and the
                                // loop moves on to the next.
                                String subEndpoint = (String) subBean.getMeta().get("matterBridgeSub");
                                String nodePath = subNodeId.substring(subNodeId.indexOf("-v-"));
                                String subScopedNodeId = scopedNodeId + nodePath;
                                int subResult = subscribeMatterAttribute(subPid, subScopedNodeId, devicePointer, subEndpoint, false);
                                if (subResult != 0) {
                                    L.e(TAG, "subscribe bridged device failed, subDevId: " + subDevId +  " subEp: " + subEndpoint + " result: " + subResult);
                                    continue;
                                }
                                // Recording the scoped id lets onDpReport map bridged reports back
                                // to this sub devId, and the sub device counts as subscribed at
                                // once rather than on its first report.
                                subscribedBridgeDeviceMap.put(subScopedNodeId, subDevId);
                                mSubscribedDeviceSet.add(subDevId); // device报告 放订阅成功set
                                L.i(TAG, "subscribe bridged device succeed, subDevId: " + subDevId + " subEp: " + subEndpoint + " subPid: " + subPid);
                            } else {
                                L.w(TAG, "subNodeId format illegal: " + subNodeId);
                            }
                        }
                    }
                    // subscribe the gateway itself as aggregator
                    result = subscribeMatterAttribute(productId, scopedNodeId, devicePointer, (String) deviceRespBean.getMeta().get("matterBridgeGateway"), true);
                } else {
                    L.e(TAG, "subscribe bridged device fail,subBridgedMatterDevices is empty.");
                    // With no sub devices the gateway itself is not subscribed, and the result
                    // stays -1, which the check below does not treat as a failure.
                    result = -1;
                }
            }

            // Only results other than 0, -1 and -2 count as failures; -1, and -2 (the missing-file
            // code from subscribeMatterAttribute), continue to the timeout scheduling and
            // onSuccess below.
            if (result != 0 && result != -1 && result != -2) {
                L.e(TAG, String.format("subscribe failure: fabricId:%s;nodeId:%s", fabricId, nodeId) + " result: " + result);
                // For -6 the product id is handed to setProductJson before the failure is
                // reported, so the engine file can be in place for the next subscribe.
                if (result == -6) {
                    setProductJson(productId);
                    if (callback != null) {
                        callback.onFailure(MatterErrorCode.COMMON_ERROR, "subscribeMatterAttribute dp engine not found file");
                    }
                    return;
                }

                if (callback != null) {
                    callback.onFailure(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "subscribeMatterAttribute error: " + result);
                }
                return;
            }
            // Only subscribes started by connectDeviceAndSubscribe carry the in-flight mark, so
            // only those get a 15 s timeout; the Pair holds the devId and the pointer that the
            // handler will resubscribe with.
            if (mSubscribingDeviceSet.contains(devId)) {
                handler.removeMessages(MSG_QUERY_ON_OFF);

                L.e(TAG, "subscribe bridged device fail,Add a resubscribe. " + devId);
                /**
                 * 超时重订阅
                 * 先移除
                 */
                handler.sendMessageDelayed(handler.obtainMessage(MSG_SUBSCRIBE_TIMEOUT, new Pair(devId, devicePointer)), 15 * 1000);
            }
            L.i(TAG, String.format("subscribe succeed: fabricId:%s;nodeId:%s", fabricId, nodeId));
            if (callback != null) {
                callback.onSuccess();
            }
        } catch (Throwable e) {
            L.e(TAG, "subscribeMatterAttribute exception " + e);
            if (callback != null) {
                callback.onFailure(MatterErrorCode.COMMON_ERROR, "jni error: " + e);
            }
        }
    }

    /**
     * 订阅设备属性
     *
     * @param productId      产品id
     * @param scopedNodeId   节点id
     * @param devicePointer  deivce port
     * @param subEndpoint    bridged sub device endpoint
     * @param isBridge       设备是桥接设备或者普通设备
     * @return send result
     */
    private synchronized int subscribeMatterAttribute(String productId, String scopedNodeId, long devicePointer, String subEndpoint, boolean isBridge) {
        // Synchronized on the controller instance, so native subscribes run one at a time, as init
        // does. Returns -2 when a non-bridge device has no engine file, after asking the cache
        // manager to check it, and -1 when anything throws; a bridge gateway is subscribed even
        // with an empty fileKey.
        try {
            EngineFileCacheManager cacheManager = EngineFileCacheManager.INSTANCE;
            String fileKey = cacheManager.getFileKey(productId);
            // 不存在
            if (TextUtils.isEmpty(fileKey)) {
                if (!isBridge) {
                    cacheManager.checkFile(productId);
                    L.e(TAG, "engine file is empty productId is: " + productId);
                    return -2;
                } else {
                    L.i(TAG, "subscribeMatterAttribute: aggregator is true, the fileKey can be empty");
                }
            }
            return subscribeMatterAttribute(devicePointer, fileKey, scopedNodeId, subEndpoint, isBridge);
        } catch (Throwable e) {
            L.i(TAG, "subscribeMatterAttribute error: " + e.getMessage());
        }
        return -1;
    }

    /**
     * send dps
     *
     * @param deviceBean    device bean
     * @param dps           dps
     * @param callback      callback result callback
     */
    public void sendDps(DeviceBean deviceBean, String dps, IResultCallback callback) {
        // Wraps the caller's callback so results are delivered on the main thread, whichever
        // thread the native or connect callbacks run on; a null caller callback is tolerated.
        IResultCallback callbackWithPost = new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                L.e(TAG, "sendDps error code:" + errorCode + " error:" + errorMessage);
                MainThreadPoster.INSTANCE.post(() -> {
                    if (callback != null) {
                        callback.onError(errorCode, errorMessage);
                    }
                });
            }

            @Override
            public void onSuccess() {
                MainThreadPoster.INSTANCE.post(() -> {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                });
            }
        };
        String devId = deviceBean.getDevId();
        // Devices not yet discovered are rejected before any connection lookup.
        if (!ThingMatterDeviceConnectManager.INSTANCE.isDiscovered(devId)) {
            callbackWithPost.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device is offline");
            return;
        }
        // A bridged sub device has no connection of its own, so the connection of its original
        // bridge parent is used, while devId stays the sub device's id for the subscribed check
        // and the schema.
        boolean matterBridgeDevice = MatterCommonUtil.isMatterBridgeSubById(devId);
        ConnectedNode connectedNode = mDevicePointerKeyMap.get(devId);

        if (matterBridgeDevice) {
            DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);
            String bridgeDevId = MatterCommonUtil.getMatterBridgeOriginParent(deviceRespBean);
            L.i(TAG, "sendDps bridged device " + bridgeDevId);
            connectedNode = mDevicePointerKeyMap.get(bridgeDevId);
        }

        if (connectedNode == null) {
            // 设备不在线
            callbackWithPost.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "matterBean is empty");
            return;
        }
        // An unsubscribed device answers 3013 and is subscribed below, so the next dps go out.
        if (!mSubscribedDeviceSet.contains(devId)) {
            L.i(TAG, "current device unsubscribed");
            callbackWithPost.onError(MatterErrorCode.COMMON_ERROR, "current device unsubscribed");
        }

        // With an expired session a new pointer is fetched, and the same choice between sending
        // and subscribing is made in the connect callback; the early return stops the stale
        // pointer from being used.
        boolean sessionExpired = ThingMatterCredentials.INSTANCE.sessionExpired(connectedNode.devicePointer);
        if (sessionExpired) {
            L.w(TAG, "sendDps session expired.");
            ConnectedNode finalConnectedNode = connectedNode;
            ThingMatterDeviceConnectManager.INSTANCE.getConnectedDevicePointer(connectedNode.fabricId, connectedNode.nodeId, new ConnectedDeviceCallback() {
                @Override
                public void onDeviceConnected(long devicePointer) {
                    if (mSubscribedDeviceSet.contains(devId)) {
                        L.i(TAG, "current device subscribed");
                        sendThingDps(devicePointer, deviceBean, dps, callbackWithPost);
                    } else {
                        ThingMatterDeviceBean thingMatterBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
                        // Subscribe results are only logged here; the caller's callback has
                        // already had its answer through the unsubscribed check above.
                        subscribe(devicePointer, thingMatterBean, new SubscribeCallback() {
                            @Override
                            public void onSuccess() {
                                L.i(TAG, "current device subscribe success");
                            }

                            @Override
                            public void onFailure(String code, String message) {
                                L.e(TAG, "get connected device pointer error:device is disconnected");
                            }
                        });
                    }
                }

                @Override
                public void onConnectionFailure(long nodeId, String error) {
                    L.e(TAG, "readEndpoint onConnectionFailure: " + error);
                    if (callbackWithPost != null) {
                        callbackWithPost.onError(MatterErrorCode.ERROR_CODE_DEVICE_OFFLINE, "device is offline");
                    }
                }
            });
            return;
        }

        if (mSubscribedDeviceSet.contains(devId)) {
            L.i(TAG, "current device subscribed");
            sendThingDps(connectedNode.devicePointer, deviceBean, dps, callbackWithPost);
        } else {
            ThingMatterDeviceBean thingMatterBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(devId);
            subscribe(connectedNode.devicePointer, thingMatterBean, new SubscribeCallback() {
                @Override
                public void onSuccess() {
                    L.i(TAG, "current device subscribe success");
                }

                @Override
                public void onFailure(String code, String message) {
                    L.e(TAG, "get connected device pointer error:device is disconnected");
                }
            });
        }
    }

    // convert base64 encoded matter TLV data to json format string
    public String convertTLVToJson(String tlvBase64) {
        // Decodes base64 text to TLV bytes and lets the native engine render them as JSON; empty
        // input, empty bytes or a decode exception all give null, and the exception is logged.
        if (TextUtils.isEmpty(tlvBase64)) {
            L.w(TAG, "convertTLVToJson TLV is empty");
            return null;
        }
        String json = null;
        try {
            byte[] tlv = android.util.Base64.decode(tlvBase64, android.util.Base64.DEFAULT);
            if (tlv == null || tlv.length == 0) {
                L.w(TAG, "convertTLVToJson decode is empty");
                return null;
            }
            json = convertTLVToJson(tlv);
        } catch (Exception infe) {
            L.e(TAG, infe.toString(), infe);
        }
        L.d(TAG, "convertTLVToJson tlvBase64: " + tlvBase64 + " json: " + json);
        return json;
    }

    public void resetUdpPort() {
        try {
            // Picks a port from 10000 to 59999: nextInt(50000) gives 0 to 49999 and 10000 is
            // added, so 0 maps to 10000 and 49999 to 59999. Native errors are caught and logged.
            int randomInt = new SecureRandom().nextInt(50000) + 10000;
            resetUdpListenPort(randomInt);
        } catch (Throwable e) {
            L.e(TAG, e.toString(), e);
        }
    }

    /**
     * Returns whether the device was subscribed at call time. When it was not, the method also
     * starts a resubscribe, aimed at the bridge parent for a bridged sub device because the
     * gateway's subscribe covers its sub devices; the return value does not reflect that attempt.
     */
    public boolean isSubscribe(String devId) {
        boolean contains = mSubscribedDeviceSet.contains(devId);
        if (!contains) {
            // 重新订阅一次
            L.i(TAG, "Not subscribed , resubscribe " + devId);
            DeviceRespBean deviceRespBean = ModuleBusiness.INSTANCE.getDeviceRespBean(devId);
            String parent = MatterCommonUtil.getMatterBridgeOriginParent(deviceRespBean);
            String dId = devId;
            if (!TextUtils.isEmpty(parent)) {
                L.i(TAG, "Bridge not subscribed , resubscribe " + parent);
                dId = parent;
            }
            connectDeviceAndSubscribe(dId);
        }

        return contains;
    }

    /**
     * engine init method
     */
    public synchronized void init() {
        // Starts the native engine and registers mReportCallback, logging each result; the flag is
        // set whatever codes came back, so later calls return at once.
        if (initialized) {
            L.i(TAG, "dp engine has been initialized");
            return;
        }
        int result = initThingMatterEngine();
        if (result == 0) { // succeed
            L.i(TAG, "dp engine init succeed,engine version: " + getDpEngineVersion());
        } else {
            L.e(TAG, "dp engine init failed");
        }

        // The listener is registered even when engine init reports failure.
        result = setReportListener(mReportCallback);
        if (result == 0) { // succeed
            L.i(TAG, "set report listener succeed");
        } else {
            L.e(TAG, "set report listener failed");
        }
        initialized = true;
    }

    public ChipDeviceController getMainDeviceController() {
        return ChipDeviceControllerManager.getInstance().getController();
    }

    /**
     * The native result is expected as a host and a port joined by one underscore; empty text or
     * any other number of parts gives null, and a non-numeric port makes Integer.parseInt throw.
     */
    public Pair<String, Integer> getIpAndPort(long fabricId, long deviceId) {
        ChipDeviceController manager = ChipDeviceControllerManager.getInstance().getControllerByFabricId(fabricId);
        String ipAndPort = getIpAddressAndPort(getDeviceControllerPtr(manager), deviceId);
        if (TextUtils.isEmpty(ipAndPort)) {
            return null;
        }
        String[] split = ipAndPort.split("_");
        if (split.length != 2) {
            return null;
        }
        return new Pair<>(split[0], Integer.parseInt(split[1]));
    }

    /**
     * Uses the controller for the given fabric; without one no session can exist, so false is
     * returned without a native call.
     */
    public boolean sessionAvailable(long fabricId, long nodeId) {
        ChipDeviceController deviceController = ChipDeviceControllerManager.getInstance().getControllerByFabricId(fabricId);
        if (deviceController == null) {
            L.d(TAG, "sessionAvailable deviceController is null");
            return false;
        }
        return sessionExist(getDeviceControllerPtr(deviceController), nodeId);
    }

    /**
     * Applies to the main controller only; with no controller the flag is not passed on.
     */
    public void setPairThingDevice(boolean pairThingDevice) {
        ChipDeviceController deviceController = ChipDeviceControllerManager.getInstance().getController();
        if (deviceController == null) {
            L.d(TAG, "sessionAvailable deviceController is null");
            return;
        }
        setPairThingDevice(getDeviceControllerPtr(deviceController), pairThingDevice);
    }

    /**
     * matter wifi dev online handle
     */
    public void onStatusChanged(ConnectedNode connectedNode, boolean online) {
        // Records the connection and notifies listeners, then either starts a subscribe for an
        // online device or clears all its state for an offline one.
        if (connectedNode == null) {
            L.e(TAG, "connectedNode is empty");
            return;
        }
        String devId = connectedNode.devId;
        if (TextUtils.isEmpty(devId)) {
            L.e(TAG, "dev id is empty");
            return;
        }
        // Stored before the online check and removed again below for an offline device, so only
        // online devices keep a ConnectedNode for sendDps, getDpList and queryAllAttributes.
        mDevicePointerKeyMap.put(devId, connectedNode);
        L.i(TAG, String.format("onStatusChanged:%s is %s", devId, online ? "online" : "offline"));
        ThingSmartSdk
                .getEventBus()
                .post(new DevUpdateEventModel(5, devId, devId));
        // The registered dp callback hears the status before any subscribe starts.
        ThingMatterDpCallback dpCallback = mDpCallbacks.get(devId);
        if (dpCallback != null) {
            dpCallback.onStatusReport(devId, online);
        }
        // 通过在线状态判断，触发连接
        if (online) {
            L.i(TAG, "matter device online start initialize connection");
            connectDeviceAndSubscribe(devId);
        } else {
            DeviceBean deviceBean = ModuleBusiness.INSTANCE.getDeviceBean(devId);
            // Bridged sub devices are marked subscribed by the gateway's subscribe, so their marks
            // are cleared when the gateway goes offline.
            if (deviceBean != null && deviceBean.isMatterBridgeGatewayDevice()) { // 如果是桥接设备下线，将下面子设备也从订阅列表删除
                Map<String, DeviceRespBean> subBridgedMatterDevices = ModuleBusiness.INSTANCE.getSubBridgedMatterDevices(devId);
                if (subBridgedMatterDevices != null && !subBridgedMatterDevices.isEmpty()) {
                    for (Map.Entry<String, DeviceRespBean> entry : subBridgedMatterDevices.entrySet()) {
                        DeviceRespBean subBean = entry.getValue();
                        if (subBean.isMatterBridgeSubDevice()) {
                            String subDevId = subBean.getDevId();
                            mSubscribedDeviceSet.remove(subDevId);
                        }
                    }
                }
            }
            // 设备下线
            mDevicePointerKeyMap.remove(devId);
            // Clearing both sets lets the next online event start a fresh subscribe, since
            // connectDeviceAndSubscribe refuses a device still marked as subscribing.
            mSubscribedDeviceSet.remove(devId);
            mSubscribingDeviceSet.remove(devId);
        }
    }

    /**
     * query all attributes of the specified device
     *
     * @param deviceRespBean device bean
     */
    public void queryAllAttributes(DeviceRespBean deviceRespBean) {
        /**
         * 同 subscribe，当设备断开的时候需要重新和该设备重新建立连接
         */
        ThingMatterDeviceBean matterDeviceBean = MatterDeviceCacheManager.getInstance().getMatterDeviceBean(deviceRespBean.getDevId());
        // Requires the cached matter bean and an online device; it then reads all attributes on
        // the stored pointer when its session is valid, or reconnects first when the node is
        // missing or its session has expired.
        if (matterDeviceBean == null) {
            L.e(TAG, "ThingMatterDeviceBean is empty");
            return;
        }
        if (!ThingMatterDeviceConnectManager.INSTANCE.isOnline(deviceRespBean.getDevId())) {
            L.e(TAG, "device is offline " + deviceRespBean.getDevId());
            return;
        }
        ConnectedNode connectedNode = mDevicePointerKeyMap.get(deviceRespBean.getDevId());
        if (connectedNode != null) {
            boolean sessionExpired = ThingMatterCredentials.INSTANCE.sessionExpired(connectedNode.devicePointer);
            if (sessionExpired) {
                L.w(TAG, "queryAllAttributes session expired.");
                reconnectAndQueryAttributes(deviceRespBean, matterDeviceBean);
                return;
            }
            queryAttributesDirectly(connectedNode.devicePointer, deviceRespBean);
        } else {
            reconnectAndQueryAttributes(deviceRespBean, matterDeviceBean);
        }
    }

    /**
     * release matter engine report callback
     */
    public void release() {
        // Deletes the native report callback that init created, if there is one.
        unregisterMatterReportCallback();
    }
}
